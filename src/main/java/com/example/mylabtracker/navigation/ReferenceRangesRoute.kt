package com.example.mylabtracker.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.mylabtracker.ui.referenceranges.ReferenceRangesScreen

/**
 * Destination composable for [Route.ReferenceRanges].
 *
 * The only injected dependency is the [NavHostController], used for
 * the back-arrow.
 */
class ReferenceRangesRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The Boolean result of popBackStack is discarded. The back arrow is the only way out that
        // is wired here.
        ReferenceRangesScreen(
            onNavigateBack = { navController.popBackStack() },
        )
    }
}
