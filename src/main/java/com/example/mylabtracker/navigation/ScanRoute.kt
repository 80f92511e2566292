/*
 * Click handler that navigates the held controller to the scan destination.
 */
package com.example.mylabtracker.navigation

import androidx.navigation.NavHostController

internal class ScanRoute(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(Route.Scan.route)
    }
}
