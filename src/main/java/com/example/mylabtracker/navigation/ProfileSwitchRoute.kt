/*
 * Connects the profile switch screen to the shared NavHostController: adding or editing a profile
 * pushes that route, and back pops the current entry.
 */
package com.example.mylabtracker.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.mylabtracker.ui.profile.ProfileSwitchScreen

/**
 * Destination composable for [Route.ProfileSwitch].
 *
 * Stateless beyond the [NavHostController].
 */
class ProfileSwitchRoute(
    private val navController: NavHostController,
) {
    /**
     * Takes the same parameters as the other route classes, though neither scope nor
     * backStackEntry is read here.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // No profile id goes into the edit route, and EditProfileRoute passes only editExisting =
        // true to its screen.
        ProfileSwitchScreen(
            onNewProfileClick = { navController.navigate(Route.NewProfile.route) },
            onBackClick = { navController.popBackStack() },
            onEditProfileClick = { navController.navigate(Route.EditProfile.route) },
        )
    }
}
