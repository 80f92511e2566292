/*
 * Shows the login screen. A successful PIN login unlocks the app lock and then moves to the main
 * menu, while a required security question opens pin_recovery.
 */
package com.example.mylabtracker.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.example.mylabtracker.security.AppLockManager
import com.example.mylabtracker.ui.login.LoginScreen

@Composable
internal operator fun AppNavHostLoginRoute.invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) {
    LoginScreen(
        activity = activity,
        onPinLoginSuccess = {
            AppLockManager.unlock(activity)
            navController.navigate(Route.MainMenu.route) {
                // Trims the back stack up to Login using popUpToLoginBuilder's options as the main
                // menu is pushed.
                popUpTo(Route.Login.route, popUpToLoginBuilder)
            }
        },
        onSecurityQuestionRequired = { navController.navigate("pin_recovery") }
    )
}
