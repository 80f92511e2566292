package com.example.mylabtracker.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.mylabtracker.ui.profile.EditProfileScreen

/** Profil bearbeiten; Zurück entfernt den Eintrag vom Back-Stack. */
internal class EditProfileEntryContent(
    private val navController: NavHostController,
) : (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        // The first argument is always false here; Back goes through EditProfileBackAction, unlike
        // the value screens, which use PopBackAction.
        EditProfileScreen(
            false,
            onBack =
                EditProfileBackAction(navController = navController),
        )
    }
}
