package com.example.mylabtracker.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.mylabtracker.ui.login.PinRecoveryFlow

/**
 * Destination composable for the "pin_recovery" route.
 *
 * On completion, navigates to a new [Route.Login] and pops the first
 * login and the recovery route off the back stack, so a single login
 * is left and back-press from login doesn't return to recovery.
 */
class PinRecoveryRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        PinRecoveryFlow(
            onRecoveryComplete = {
                navController.navigate(Route.Login.route) {
                    // Recovery opens from the login, so popping up to it takes both off the stack.
                    popUpTo(Route.Login.route) { inclusive = true }
                }
            },
        )
    }
}
