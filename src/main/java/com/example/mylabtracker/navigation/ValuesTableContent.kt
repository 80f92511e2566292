/*
 * Shows the values table and wires each of its six callbacks to an action object on the same
 * controller. Add, scan and PDF import navigate to their routes, and edit and parameter detail
 * navigate to routes built from an id or name.
 */
package com.example.mylabtracker.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.mylabtracker.ui.values.ValuesTableScreen

/**
 * Inhalt der Wertetabelle; verbindet die Aktionen der Tabelle mit der Navigation.
 */
internal class ValuesTableContent(
    private val navController: NavHostController,
) {
    /**
     * This is a destination's composable content; scope and entry
     * are unused.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // New action instances are built on every recomposition, since none of them is remembered.
        ValuesTableScreen(
            onAddManualClick = AddValueRoute(navController = navController),
            onScanClick = ScanRoute(navController = navController),
            onPdfImportClick = PdfImportRoute(navController = navController),
            onProfileSwitchClick = OpenProfileSwitchAction(navController = navController),
            onEditValueClick = EditValueRoute(navController = navController),
            onParameterClick = ParameterDetailRoute(navController = navController),
        )
    }
}
