/*
 * Fills the main menu's lazy grid with eight cards in a fixed order, one grid item each. The class
 * is itself a function over LazyGridScope, so an instance can be passed wherever grid content is
 * expected. Each call adds every item again, using the profile flag, navigation controller and
 * context captured at construction.
 */
package com.example.mylabtracker.ui.mainmenu

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.navigation.NavHostController
import com.example.mylabtracker.navigation.Route

internal class MainScreenGridItems(
    private val hasValidProfile: Boolean,
    private val navController: NavHostController,
    private val context: Context
) : (LazyGridScope) -> Unit {
    override fun invoke(scope: LazyGridScope) {
        // The first four cards come from separate item objects, each invoked with the item scope
        // as receiver.
        scope.item { PersonalDataItem(hasValidProfile, navController)(this) }
        scope.item { EnterValuesItem(hasValidProfile, navController, context)(this) }
        scope.item { ChartsItem(hasValidProfile, navController, context)(this) }
        scope.item { PdfExportItem(hasValidProfile, navController, context)(this) }
        scope.item {
            // Both the enabled state and the click handler receive hasValidProfile.
            MenuCard(
                icon = "💊",
                title = "Therapie & Termine",
                description = "Medikamente & Ereignisse",
                enabled = hasValidProfile,
                onClick = MedicationEventsClick(navController, hasValidProfile, context)
            )
        }
        scope.item {
            // Navigation is passed as the trailing block to requireProfile, together with the flag
            // and context, rather than called directly.
            MenuCard(
                icon = "📏",
                title = "Parameter",
                description = "Normwerte & Einheiten",
                enabled = hasValidProfile,
                onClick = { requireProfile(hasValidProfile, context) { navController.navigate(Route.ReferenceRanges.route) } }
            )
        }
        scope.item {
            MenuCard(
                icon = "💾",
                title = "Import / Export",
                description = "Offline-Backup",
                enabled = hasValidProfile,
                onClick = { requireProfile(hasValidProfile, context) { navController.navigate(Route.Backup.route) } }
            )
        }
        // Settings stay reachable even without a valid profile
        scope.item {
            // Enabled is fixed to true, and the click navigates without going through
            // requireProfile.
            MenuCard(
                icon = "⚙️",
                title = "Einstellungen",
                description = "Optionen & Sicherheit",
                enabled = true,
                onClick = { navController.navigate(Route.Settings.route) }
            )
        }
    }
}
