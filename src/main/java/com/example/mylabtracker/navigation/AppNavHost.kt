/*
 * Builds the app's navigation graph, mapping each route string from Route to the screen shown for
 * it. The caller supplies the controller, the start destination, the database, the activity and
 * the shared state: the active profile and the dark-mode flag. Each destination either builds a
 * small holder object from these values and calls it with the animated scope and the back stack
 * entry, or calls a screen directly with callbacks. Most callbacks either navigate to another
 * route or pop the back stack. Path arguments arrive either as declared typed arguments or as
 * undeclared strings that are parsed in place.
 */
package com.example.mylabtracker.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavHostController
import androidx.navigation.PopUpToBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.example.mylabtracker.data.values.LabValueDatabase
import com.example.mylabtracker.security.AppLockManager
import com.example.mylabtracker.ui.backup.BackupScreen
import com.example.mylabtracker.ui.charts.ParameterChartsScreen
import com.example.mylabtracker.ui.charts.ParameterDetailScreen
import com.example.mylabtracker.ui.medication.AddEventScreen
import com.example.mylabtracker.ui.medication.EditMedicationScreen
import com.example.mylabtracker.ui.medication.MedicationScreen
import com.example.mylabtracker.ui.pdfimport.PdfImportScreen
import com.example.mylabtracker.ui.profile.Profile
import com.example.mylabtracker.ui.profile.ProfileManager
import com.example.mylabtracker.ui.referenceranges.ReferenceRangesScreen
import com.example.mylabtracker.ui.settings.AGBScreen
import com.example.mylabtracker.ui.settings.DatenschutzScreen
import com.example.mylabtracker.ui.setup.SetupFlow
import com.example.mylabtracker.ui.values.EditLabValueScreen

// ==================== AppNavHost.kt ====================
//
// Zentrale Navigation für MyLabTracker Mobile App
//

/** What the login destination needs from the host. */
internal class AppNavHostLoginRoute(
    val navController: NavHostController,
    val activity: FragmentActivity,
    val popUpToLoginBuilder: PopUpToBuilder.() -> Unit,
)

/** What the edit-event destination needs from the host. */
internal class AppNavHostEditEventRoute(
    val navController: NavHostController,
    val database: LabValueDatabase,
)

/** What the PDF export destination needs from the host. */
internal class AppNavHostPdfExportRoute(
    val navController: NavHostController,
    val database: LabValueDatabase,
    val activeProfile: State<Profile?>,
)

/** What the scan destination needs from the host. */
internal class AppNavHostScanRoute(
    val navController: NavHostController,
)

/**
 * The startDestination passed in must match one of the routes registered below, because Navigation
 * resolves it against this graph.
 */
@Composable
fun AppNavHost(
    navController: NavHostController,
    startDestination: String,
    database: LabValueDatabase,
    activity: FragmentActivity,
    activeProfile: State<Profile?>,
    darkMode: MutableState<Boolean>,
    modifier: Modifier = Modifier
) {
    /**
     * Makes a popUpTo configuration that also removes the target entry itself. It is built once
     * per composition of AppNavHost and handed to the login destination.
     */
    val popUpToLoginBuilder: PopUpToBuilder.() -> Unit = { inclusive = true }

    NavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = modifier
    ) {
        // ==================== LOGIN / PIN GATE ====================

        composable(Route.Login.route) {
            // A new holder is built each time this destination composes. It is then called with
            // the AnimatedContentScope (this) and the NavBackStackEntry (it).
            AppNavHostLoginRoute(navController, activity, popUpToLoginBuilder)(this, it)
        }

        // This route is a literal and not a Route member, so anything navigating here must use the
        // exact string "pin_recovery".
        composable("pin_recovery") { PinRecoveryRoute(navController)(this, it) }

        // ==================== HAUPTMENÜ ====================

        composable(Route.MainMenu.route) { MainRoute(navController)(this, it) }

        // ==================== STAMMDATEN / PROFILE ====================

        composable(Route.Settings.route) { SettingsRoute(navController, darkMode)(this, it) }

        // Switching profiles and editing the current one are separate destinations. Both get only
        // the controller.
        composable(Route.ProfileSwitch.route) { ProfileSwitchRoute(navController)(this, it) }

        // The edit destination uses EditProfileRoute.
        composable(Route.EditProfile.route) { EditProfileRoute(navController)(this, it) }

        // A new profile reuses the edit UI through EditProfileEntryContent rather than
        // EditProfileRoute.
        composable(Route.NewProfile.route) { EditProfileEntryContent(navController)(this, it) }

        // ==================== REFERENZBEREICHE ====================

        composable(Route.ReferenceRanges.route) { ReferenceRangesRoute(navController)(this, it) }

        // The range editor of the parameter named in the route (German name or code).
        composable(
            route = Route.EditReferenceRange.route,
            arguments = listOf(navArgument("parameterName") { type = NavType.StringType })
        ) { backStackEntry ->
            val parameterName = backStackEntry.arguments?.getString("parameterName") ?: return@composable
            // Back from the range editor pops to the entry that opened it.
            ReferenceRangesScreen(
                onNavigateBack = { navController.popBackStack() },
                initialParameterName = parameterName
            )
        }

        // ==================== ZEITVERLAUF ====================

        composable(Route.ValuesTable.route) { ValuesTableContent(navController)(this, it) }

        // The profile is passed as State rather than a value, so the form reads whichever profile
        // is active when it composes.
        composable(Route.AddValue.route) { AddLabValueContent(activeProfile, navController)(this, it) }

        // The argument is not declared, so Navigation delivers it as a String: "edit_value/17"
        // gives 17L, and anything unparsable gives 0L.
        composable(Route.EditValue.route) { backStackEntry ->
            val valueId = backStackEntry.arguments?.getString("valueId")?.toLongOrNull() ?: 0L
            // Saving, deleting and cancelling all end the same way: the editor is popped and the
            // previous entry is shown again.
            EditLabValueScreen(
                valueId = valueId,
                onValueUpdated = { navController.popBackStack() },
                onValueDeleted = { navController.popBackStack() },
                onCancel = { navController.popBackStack() }
            )
        }

        // ==================== MEDIKAMENTE & EREIGNISSE ====================

        composable(Route.MedicationEvents.route) {
            // The edit callbacks receive an id and turn it into a concrete path with createRoute.
            // For example, 5 becomes "edit_medication/5", which matches the placeholder route
            // registered below.
            MedicationScreen(
                database = database,
                profileManager = ProfileManager,
                onNavigateToAddMedication = { navController.navigate(Route.AddMedication.route) },
                onNavigateToEditMedication = { navController.navigate(Route.EditMedication.createRoute(it)) },
                onNavigateToAddEvent = { navController.navigate(Route.AddEvent.route) },
                onNavigateToEditEvent = { navController.navigate(Route.EditEvent.createRoute(it)) },
                onNavigateBack = { navController.popBackStack() }
            )
        }

        // A null id marks a new medication, while the edit route below always passes a non-null
        // id.
        composable(Route.AddMedication.route) {
            EditMedicationScreen(medicationId = null, onNavigateBack = { navController.popBackStack() })
        }

        // The argument is undeclared, so it is parsed from its String form. "edit_medication/5"
        // gives 5L, and a non-numeric segment gives 0L instead of null.
        composable(Route.EditMedication.route) { backStackEntry ->
            val medicationId = backStackEntry.arguments?.getString("medicationId")?.toLongOrNull() ?: 0L
            EditMedicationScreen(medicationId = medicationId, onNavigateBack = { navController.popBackStack() })
        }

        // Adding an event needs only a way back. The screen gets no id and no database.
        composable(Route.AddEvent.route) {
            AddEventScreen(onNavigateBack = { navController.popBackStack() })
        }

        // Declared as a Long, which AppNavHostEditEventRoute reads with getLong.
        composable(
            route = Route.EditEvent.route,
            arguments = listOf(navArgument("eventId") { type = NavType.LongType })
        ) { AppNavHostEditEventRoute(navController, database)(this, it) }

        // ==================== DIAGRAMME ====================

        composable(Route.ChartsOverview.route) { ParameterChartsScreen(navController) }

        // The declared StringType argument is read back with getString. If it is absent, the
        // destination renders nothing instead of crashing. ParameterChart names the same chart.
        listOf(Route.ParameterDetail.route, Route.ParameterChart.route).forEach { route ->
            composable(
                route = route,
                arguments = listOf(navArgument("parameterName") { type = NavType.StringType })
            ) { backStackEntry ->
                val parameterName = backStackEntry.arguments?.getString("parameterName") ?: return@composable
                // The name is passed exactly as it appears in the path segment.
                ParameterDetailScreen(parameterName)
            }
        }

        // ==================== PDF EXPORT ====================

        composable(Route.PDFExport.route) { AppNavHostPdfExportRoute(navController, database, activeProfile)(this, it) }

        // ==================== BACKUP ====================

        composable(Route.Backup.route) { BackupScreen() }

        // ==================== SCAN & IMPORT ====================

        composable(Route.Scan.route) { AppNavHostScanRoute(navController)(this, it) }

        // The import destination gets the database and the active-profile State, so imported
        // values can be tied to the profile that is current at that time.
        composable(Route.ValueImport.route) { ValueImportRoute(database, navController, activeProfile)(this, it) }

        // The PDF import screen, like BackupScreen, receives no navigation callbacks here.
        composable(Route.PdfImport.route) { PdfImportScreen() }

        // ==================== SETUP-FLOW ====================

        // The setup steps (welcome, security question, create and confirm PIN) are one flow, which
        // each setup route hosts.
        listOf(
            Route.SetupWelcome, Route.Setup, Route.SetupSecurityQuestion, Route.SetupCreatePin, Route.SetupConfirmPin
        ).forEach { setupRoute ->
            composable(setupRoute.route) {
                // On completion, AppLockManager.unlock runs before the navigation to the main menu
                // is issued. The popUpTo targets setupRoute.route, which is the route this copy of
                // the flow is registered under, so the correct entry is removed whichever setup
                // route was the entry point.
                SetupFlow(
                    onSetupComplete = {
                        AppLockManager.unlock(activity)
                        navController.navigate(Route.MainMenu.route) {
                            // Setup is dropped from the back stack, so a finished setup cannot be
                            // reopened with Back.
                            popUpTo(setupRoute.route) { inclusive = true }
                        }
                    },
                    onShowAgb = { navController.navigate(Route.SetupAgb.route) },
                    onShowDatenschutz = { navController.navigate(Route.SetupDatenschutz.route) }
                )
            }
        }

        // Opened from the setup flow. Popping returns to the setup entry beneath it.
        composable(Route.SetupAgb.route) {
            AGBScreen(onNavigateBack = { navController.popBackStack() })
        }

        // Opened from the setup flow. Back pops to the setup entry beneath it, just as with the
        // AGB screen.
        composable(Route.SetupDatenschutz.route) {
            DatenschutzScreen(onNavigateBack = { navController.popBackStack() })
        }
    }
}
