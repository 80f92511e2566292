package com.example.mylabtracker.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.mylabtracker.ui.mainmenu.MainScreen

/**
 * Destination composable for [Route.MainMenu].
 *
 * Navigation is handled through the [NavHostController] passed to
 * [MainScreen].
 */
class MainRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // All navigation out of the main menu goes through this controller inside MainScreen.
        MainScreen(navController = navController)
    }
}
