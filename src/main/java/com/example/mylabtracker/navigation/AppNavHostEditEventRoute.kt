/*
 * Shows the event editor for the entry's eventId, backed by the shared database's medical event
 * DAO; leaving the screen pops the back stack.
 */
package com.example.mylabtracker.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.example.mylabtracker.ui.medication.EditEventScreen

@Composable
internal operator fun AppNavHostEditEventRoute.invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) {
    // Only a null arguments bundle stops rendering here; a bundle without eventId still gets a
    // value from getLong.
    val eventId = entry.arguments?.getLong("eventId") ?: return
    EditEventScreen(
        eventId = eventId,
        dao = database.medicalEventDao(),
        onBack = { navController.popBackStack() }
    )
}
