package com.example.mylabtracker.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.mylabtracker.ui.values.ValuesTableScreen

/**
 * Inhalt der Wertetabelle; verbindet die Aktionen der Tabelle mit der Navigation.
 */
internal class ValuesTableContent(
    private val navController: NavHostController,
) : (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
    /**
     * This matches a destination's composable content lambda; scope, entry, composer and changed
     * are unused.
     */
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        // New action objects are built on every call; each holds only navController, so any
        // instance navigates the same.
        ValuesTableScreen(
            onAddValue = AddValueRoute(navController = navController),
            onScanValue = ScanRoute(navController = navController),
            onImportPdf = PdfImportRoute(navController = navController),
            onProfiles = OpenProfileSwitchAction(navController = navController),
            onEditValue = EditValueRoute(navController = navController),
            onOpenParameterDetail = ParameterDetailRoute(navController = navController),
        )
    }
}
