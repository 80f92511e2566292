package com.example.mylabtracker.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.mylabtracker.ui.settings.SettingsScreen

/**
 * Destination composable for [Route.Settings].
 *
 * Wires only the back-arrow callback, which pops the back stack.
 */
class SettingsRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        backStack: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // popBackStack returns a Boolean, which is dropped here. When nothing can be popped, the
        // tap has no effect.
        SettingsScreen(
            onBackClick = navController::popBackStack,
        )
    }
}
