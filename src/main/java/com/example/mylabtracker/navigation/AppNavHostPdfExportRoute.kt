/*
 * Opens PDF export for the active profile, passing its id, its name and the shared database, and
 * pops the back stack when the screen navigates back.
 */
package com.example.mylabtracker.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.example.mylabtracker.ui.pdfexport.PDFExportScreen

@Composable
internal operator fun AppNavHostPdfExportRoute.invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) {
    // With no active profile, nothing is drawn.
    val profile = activeProfile.value ?: return
    PDFExportScreen(
        profileId = profile.id,
        profileName = profile.name,
        database = database,
        onNavigateBack = { navController.popBackStack() }
    )
}
