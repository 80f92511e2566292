/*
 * Names every navigation destination as an object of a sealed class, each holding the route string
 * that AppNavHost registers and that callers navigate to. Routes with a {placeholder} segment have
 * a createRoute function that fills the placeholder with a concrete value, so the resulting path
 * matches the registered pattern. Plain routes are navigated to directly with their route string.
 */
package com.example.mylabtracker.navigation

/**
 * The route is the pattern Navigation matches against, so each value must be unique across all
 * objects.
 */
sealed class Route(val route: String) {

    // -------------------- SETUP FLOW --------------------

    object Setup : Route("setup")

    /**
     * This and the other setup routes below are all registered to the same SetupFlow composable in
     * AppNavHost.
     */
    object SetupWelcome : Route("setup_welcome")
    object SetupAgb : Route("setup_agb")
    object SetupDatenschutz : Route("setup_datenschutz")
    object SetupSecurityQuestion : Route("setup_security_question")

    object SetupCreatePin : Route("setup_create_pin")
    object SetupConfirmPin : Route("setup_confirm_pin")

    // -------------------- LOGIN / PIN GATE --------------------

    object Login : Route("login")

    /**
     * This is where a completed setup lands, with the setup entry popped.
     */
    object MainMenu : Route("main_menu")

    // -------------------- PROFILE --------------------

    object Settings : Route("settings")
    /**
     * Editing and creating a profile are separate destinations, though new_profile reuses the edit
     * UI.
     */
    object EditProfile : Route("edit_profile")
    object NewProfile : Route("new_profile")
    object ProfileSwitch : Route("profile_switch")

    // -------------------- REFERENCE RANGES --------------------

    object ReferenceRanges : Route("reference_ranges")

    object ValuesTable : Route("values_table")

    /**
     * createRoute(7) gives "edit_medication/7". Its prefix must stay in step with the pattern, or
     * the path will not match.
     */
    data object EditMedication : Route("edit_medication/{medicationId}") {
        fun createRoute(medicationId: Long): String = "edit_medication/$medicationId"
    }

    /**
     * createRoute(17) gives "edit_value/17". AppNavHost parses the segment back with toLongOrNull.
     */
    data object EditValue : Route("edit_value/{valueId}") {
        fun createRoute(valueId: Long): String = "edit_value/$valueId"
    }

    object AddMedication : Route("add_medication")
    object PDFExport : Route("pdf_export")

    object MedicationEvents : Route("medication_events")
    object AddEvent : Route("add_event")
    /**
     * AppNavHost declares eventId as a LongType argument, so the segment must be numeric.
     */
    data object EditEvent : Route("edit_event/{eventId}") {
        fun createRoute(eventId: Long): String = "edit_event/$eventId"
    }

    object ChartsOverview : Route("charts_overview")

    /**
     * The name is inserted as given, without URL encoding.
     */
    data object ParameterDetail : Route("parameter_detail/{parameterName}") {
        fun createRoute(parameterName: String): String =
            "parameter_detail/$parameterName"
    }

    /**
     * It shares its argument name and screen with ParameterDetail, so createRoute here reaches the
     * same chart under a different prefix.
     */
    data object ParameterChart : Route("parameter_chart/{parameterName}") {
        fun createRoute(parameterName: String): String =
            "parameter_chart/$parameterName"
    }

    object AddValue : Route("add_value")

    /**
     * It opens the reference-range screen with this parameter preselected.
     */
    data object EditReferenceRange : Route("edit_reference_range/{parameterName}") {
        fun createRoute(parameterName: String): String = "edit_reference_range/$parameterName"
    }

    object PdfImport : Route("pdf_import")

    object Backup : Route("backup")

    object Scan : Route("scan")

    /**
     * AppNavHost gives this destination the database and the active profile.
     */
    object ValueImport : Route("value_import")
}
