/*
 * Draws the personal-data card, which is always enabled and navigates straight to
 * Route.ProfileSwitch without going through requireProfile.
 */
package com.example.mylabtracker.ui.mainmenu

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.example.mylabtracker.navigation.Route

internal class PersonalDataItem(
    private val hasValidProfile: Boolean,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        MenuCard(
            icon = "👤",
            title = "Persönliche Daten",
            description = if (hasValidProfile) "Profile verwalten" else "Profil anlegen",
            enabled = true
        ) { navController.navigate(Route.ProfileSwitch.route) }
    }
}
