/*
 * Draws the grid card for entering lab values; a click passes navigation to Route.ValuesTable
 * through requireProfile, together with hasValidProfile and the context.
 */
package com.example.mylabtracker.ui.mainmenu

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.example.mylabtracker.navigation.Route

internal class EnterValuesItem(
    private val hasValidProfile: Boolean,
    private val navController: NavHostController,
    private val context: Context
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        MenuCard(
            icon = "📝",
            title = "Werte erfassen",
            description = "Laborwerte erfassen",
            enabled = hasValidProfile,
            onClick = {
                requireProfile(hasValidProfile, context) {
                    // This call only runs if requireProfile invokes its lambda; hasValidProfile is
                    // passed both there and as the card's enabled value.
                    navController.navigate(Route.ValuesTable.route)
                }
            }
        )
    }
}
