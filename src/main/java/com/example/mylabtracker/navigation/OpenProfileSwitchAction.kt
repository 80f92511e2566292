/*
 * Wraps a NavHostController as a no-argument function that opens the profile switch route each
 * time it is invoked.
 */
package com.example.mylabtracker.navigation

import androidx.navigation.NavHostController

internal class OpenProfileSwitchAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        // Each call pushes another ProfileSwitch entry; repeated calls stack duplicates.
        navController.navigate(Route.ProfileSwitch.route)
    }
}
