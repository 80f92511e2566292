/*
 * Click handler that navigates the held controller to the add-value destination's route.
 */
package com.example.mylabtracker.navigation

import androidx.navigation.NavHostController

internal class AddValueRoute(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(Route.AddValue.route)
    }
}
