package com.example.mylabtracker.ui.mainmenu

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.example.mylabtracker.navigation.Route

internal class PdfExportItem(
    private val hasValidProfile: Boolean,
    private val navController: NavHostController,
    private val context: Context
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        // Draws the PDF export card in the main-menu grid; a click routes navigation to
        // Route.PDFExport through requireProfile, using the stored profile flag and context.
        MenuCard(
            icon = "📄",
            title = "PDF-Export",
            description = "Tabelle ausgeben",
            enabled = hasValidProfile,
            onClick = {
                requireProfile(hasValidProfile, context) {
                    // The navigate call sits inside the lambda passed to requireProfile;
                    // hasValidProfile feeds both that helper and the card's enabled value.
                    navController.navigate(Route.PDFExport.route)
                }
            }
        )
    }
}
