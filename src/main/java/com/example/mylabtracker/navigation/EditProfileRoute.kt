package com.example.mylabtracker.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.mylabtracker.ui.profile.EditProfileScreen

/**
 * Destination composable for [Route.EditProfile].
 *
 * Edits an existing profile; takes only the [NavHostController],
 * used for popping back and for opening the profile list.
 */
class EditProfileRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Passing true makes this screen edit the existing profile. Back pops to whichever screen
        // opened it.
        EditProfileScreen(
            editExisting = true,
            onBack = { navController.popBackStack() },
            onSwitchProfile = OpenProfileSwitchAction(navController),
        )
    }
}
