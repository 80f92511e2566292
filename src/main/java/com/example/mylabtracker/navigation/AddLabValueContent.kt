/*
 * Renders the add-value screen for the currently active profile, passing that profile's id and a
 * back action that pops the navigation stack.
 */
package com.example.mylabtracker.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.mylabtracker.ui.profile.Profile
import com.example.mylabtracker.ui.values.AddLabValueScreen

/**
 * Inhalt zum Hinzufügen eines Werts; ohne aktives Profil wird nichts angezeigt.
 */
internal class AddLabValueContent(
    private val activeProfile: State<Profile?>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Reading the State during composition recomposes this content when the profile changes;
        // while it is null, the early return leaves the destination empty.
        val profile = activeProfile.value ?: return
        AddLabValueScreen(
            profileId = profile.id,
            onBack = PopBackAction(navController = navController),
        )
    }
}
