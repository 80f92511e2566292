package com.example.mylabtracker.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.mylabtracker.ui.settings.SettingsScreen

/**
 * Destination composable for [Route.Settings].
 *
 * Wires the back-arrow callback, which pops the back stack, and the app's dark mode state.
 */
class SettingsRoute(
    private val navController: NavHostController,
    private val darkMode: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // popBackStack returns a Boolean, which is dropped here. When nothing can be popped, the
        // tap has no effect.
        SettingsScreen(
            darkMode = darkMode,
            onBackClick = navController::popBackStack,
        )
    }
}
