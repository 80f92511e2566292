package com.example.mylabtracker.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.example.mylabtracker.ui.backup.BackupScreen
import com.example.mylabtracker.ui.charts.ParameterDetailScreen
import com.example.mylabtracker.ui.pdfimport.PdfImportScreen

// ==================== AppNavHost.kt ====================
//
// Zentrale Navigation für MyLabTracker Mobile App
//

@Composable
fun AppNavHost(
    navController: NavHostController,
    startDestination: String,
    modifier: Modifier = Modifier
) {
    // The caller picks the first screen, so this host does not decide between the login and setup
    // flows.
    NavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = modifier
    ) {
        // ==================== LOGIN / PIN GATE ====================

        composable(Route.Login.route) {
            LoginScreen(
                onLoginSuccess = {
                    navController.navigate(Route.MainMenu.route) {
                        // Removing Login from the back stack means Back from the main menu leaves
                        // the app instead of returning to the PIN gate.
                        popUpTo(Route.Login.route) { inclusive = true }
                    }
                }
            )
        }

        // ==================== SETUP-FLOW ====================

        composable(Route.Setup.route) {
            SetupScreen(
                onSetupComplete = {
                    navController.navigate(Route.MainMenu.route) {
                        // Setup is dropped from the back stack for the same reason, so a finished
                        // setup cannot be reopened with Back.
                        popUpTo(Route.Setup.route) { inclusive = true }
                    }
                }
            )
        }

        // ==================== HAUPTMENÜ ====================

        composable(Route.MainMenu.route) {
            MainMenuScreen(navController)
        }

        // ==================== STAMMDATEN / PROFILE ====================

        composable(Route.Settings.route) {
            // Settings and EditProfile both open the same profile editor.
            EditProfileScreen(
                onNavigateBack = { navController.popBackStack() }
            )
        }

        composable(Route.EditProfile.route) {
            EditProfileScreen(
                onNavigateBack = { navController.popBackStack() }
            )
        }

        composable(Route.NewProfile.route) {
            NewProfileScreen(
                onNavigateBack = { navController.popBackStack() }
            )
        }

        composable(Route.ProfileSwitch.route) {
            ProfileSwitchScreen(
                onNavigateBack = { navController.popBackStack() }
            )
        }

        // ==================== REFERENZBEREICHE ====================

        composable(Route.ReferenceRanges.route) {
            ReferenceRangesListScreen(
            )
        }

        // ==================== ZEITVERLAUF ====================

        composable(Route.ValuesTable.route) {
            ValuesTableScreen(navController)
        }

        // The argument is not declared, so Navigation delivers it as a String. A missing or
        // non-numeric id becomes 0L, e.g. "edit_medication/abc" gives 0.
        composable(Route.EditMedication.route) { backStackEntry ->
            val medicationId = backStackEntry.arguments?.getString("medicationId")?.toLongOrNull() ?: 0L
            AddMedicationEventScreen(
                onNavigateBack = { navController.popBackStack() },
                eventId = medicationId
            )
        }

        // Same parsing as above: "edit_value/17" gives 17L, and anything unparsable gives 0L.
        composable(Route.EditValue.route) { backStackEntry ->
            val valueId = backStackEntry.arguments?.getString("valueId")?.toLongOrNull() ?: 0L
            AddValueScreen(
                onNavigateBack = { navController.popBackStack() },
                valueId = valueId
            )
        }

        // ==================== + MEDIKAMENT HINZUFÜGEN ====================

        composable(Route.AddMedication.route) {
            // AddMedication, AddEvent and EditEvent share this screen. Only EditEvent passes an
            // id.
            AddMedicationEventScreen(
                onNavigateBack = { navController.popBackStack() }
            )
        }

        // ==================== PDF EXPORT ====================

        composable(Route.PDFExport.route) {
            PDFExportScreen(
                onNavigateBack = { navController.popBackStack() }
            )
        }

        // ==================== + EVENT HINZUFÜGEN ====================

        composable(Route.AddEvent.route) {
            AddMedicationEventScreen(
                onNavigateBack = { navController.popBackStack() }
            )
        }

        // ==================== EVENT BEARBEITEN ====================

        composable(Route.EditEvent.route) { backStackEntry ->
            val eventId = backStackEntry.arguments?.getString("eventId")?.toLongOrNull() ?: 0L
            // The key "eventId" must match the placeholder in Route.EditEvent.
            AddMedicationEventScreen(
                onNavigateBack = { navController.popBackStack() },
                eventId = eventId
            )
        }

        composable(Route.ChartsOverview.route) {
            ParameterChartsScreen(navController)
        }

        // The declared StringType argument is read back with getString. If it is absent, the
        // destination renders nothing instead of crashing.
        composable(
            route = Route.ParameterDetail.route,
            arguments = listOf(navArgument("parameterName") { type = NavType.StringType })
        ) { backStackEntry ->
            val parameterName = backStackEntry.arguments?.getString("parameterName") ?: return@composable
            ParameterDetailScreen(parameterName)
        }

        composable(Route.AddValue.route) {
            AddValueScreen(
                onNavigateBack = { navController.popBackStack() }
            )
        }

        composable(Route.PdfImport.route) {
            PdfImportScreen()
        }

        composable(Route.Backup.route) {
            BackupScreen()
        }

        // ============================================================
        // EDIT  REFERENCE RANGE SCREEN
        // ============================================================
        composable(
            route = Route.EditReferenceRange.route,
            arguments = listOf(
                navArgument("parameterName") {
                    type = NavType.StringType
                }
            )
        ) { backStackEntry ->

            val parameterName = backStackEntry.arguments?.getString("parameterName") ?: return@composable

            // viewModel() here is scoped to this back stack entry, so each visit to the
            // destination keeps its own instance until it is popped.
            EditReferenceRangeScreen(
                parameterId = 0L,
                viewModel = viewModel(),
                onNaviBack = { navController.popBackStack() }
            )
        }

    }
}
