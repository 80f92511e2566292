package com.example.mylabtracker.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.mylabtracker.ui.profile.EditProfileScreen

/** Profil bearbeiten; Zurück entfernt den Eintrag vom Back-Stack. */
internal class EditProfileEntryContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The first argument is always false here: this is the new-profile editor.
        EditProfileScreen(
            false,
            onBack =
                PopBackAction(navController = navController),
        )
    }
}
