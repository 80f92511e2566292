/*
 * Click handler that navigates the held controller to the PDF import destination.
 */
package com.example.mylabtracker.navigation

import androidx.navigation.NavHostController

internal class PdfImportRoute(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(Route.PdfImport.route)
    }
}
