/*
 * Shows the scan screen and hands it the host's navController, so the screen drives its own
 * navigation.
 */
package com.example.mylabtracker.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.example.mylabtracker.ui.scan.ScanScreen

@Composable
internal operator fun AppNavHostScanRoute.invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) {
    ScanScreen(navController = navController)
}
