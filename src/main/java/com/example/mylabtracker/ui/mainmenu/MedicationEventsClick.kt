/*
 * A click handler usable wherever a () -> Unit is expected; invoking it lets requireProfile decide
 * whether to navigate to Route.MedicationEvents.
 */
package com.example.mylabtracker.ui.mainmenu

import android.content.Context
import androidx.navigation.NavHostController
import com.example.mylabtracker.navigation.Route

internal class MedicationEventsClick(
    private val navController: NavHostController,
    private val hasValidProfile: Boolean,
    private val context: Context
) : (() -> Unit) {
    override fun invoke() {
        requireProfile(hasValidProfile, context) {
            navController.navigate(Route.MedicationEvents.route)
        }
    }

}
