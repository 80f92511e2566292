/*
 * Takes a parameter name and navigates to the detail route that createRoute builds from that
 * string.
 */
package com.example.mylabtracker.navigation

import androidx.navigation.NavHostController

internal class ParameterDetailRoute(
    private val navController: NavHostController,
) : (String) -> Unit {
    override fun invoke(parameter: String) {
        navController.navigate(Route.ParameterDetail.createRoute(parameter))
    }
}
