/*
 * Draws the charts card in the main-menu grid; its click hands navigation to Route.ChartsOverview
 * to requireProfile, along with the profile flag and context.
 */
package com.example.mylabtracker.ui.mainmenu

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.example.mylabtracker.navigation.Route

internal class ChartsItem(
    private val hasValidProfile: Boolean,
    private val navController: NavHostController,
    private val context: Context
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        MenuCard(
            icon = "📈",
            title = "Diagramme",
            description = "Verläufe anzeigen",
            enabled = hasValidProfile,
            onClick = {
                requireProfile(hasValidProfile, context) {
                    // Navigation is wrapped in the lambda given to requireProfile, so whether it
                    // runs is up to that helper; the same flag also sets enabled.
                    navController.navigate(Route.ChartsOverview.route)
                }
            }
        )
    }
}
