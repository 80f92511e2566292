package com.example.mylabtracker.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.mylabtracker.ui.login.PinRecoveryFlow

/**
 * Destination composable for the "pin_recovery" route.
 *
 * On completion, navigates to [Route.Login] and pops the recovery
 * route off the back stack so back-press from login doesn't return
 * to recovery.
 */
class PinRecoveryRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        backStack: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        PinRecoveryFlow(
            onRecoveryComplete = {
                navController.navigate(Route.Login.route) {
                    // This literal must match the route this destination is registered under.
                    // Otherwise nothing is popped, and back from login returns here.
                    popUpTo("pin_recovery") { inclusive = true }
                }
            },
        )
    }
}
