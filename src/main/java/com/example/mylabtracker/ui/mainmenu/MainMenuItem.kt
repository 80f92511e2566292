/*
 * Defines the fixed main-menu entries as a sealed hierarchy of singleton objects, each carrying a
 * German title and subtitle, a Material icon and an optional emoji, and collects them into one
 * ordered list.
 */
package com.example.mylabtracker.ui.mainmenu

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The emoji defaults to null; only Charts and MedicationEvents pass one, and both reuse
 * Icons.Filled.Add as their icon.
 */
sealed class MainMenuItem(val title: String, val subtitle: String, val icon: ImageVector, val emoji: String? = null) {
    /**
     * As a data object, each entry gets a toString of its own name, such as PersonalData.
     */
    data object PersonalData : MainMenuItem("Persönliche Daten", "Profile verwalten", Icons.Filled.Person)
    data object EnterValues : MainMenuItem("Werte erfassen", "Laborwerte eingeben", Icons.Filled.Edit)
    data object Charts : MainMenuItem("Diagramme", "Verläufe anzeigen", Icons.Filled.Add, "📈")
    data object PdfExport : MainMenuItem("PDF-Export", "Tabelle ausgeben", Icons.Filled.Share)
    data object MedicationEvents : MainMenuItem("Medikamente & Ereignisse", "Therapie & Termine", Icons.Filled.Add, "💊")
    data object ReferenceRanges : MainMenuItem("Referenzbereich", "Werte anpassen", Icons.Filled.Build)
    data object ImportExport : MainMenuItem("Backup & Import", "Daten sichern & laden", Icons.Filled.Refresh)
    data object Settings : MainMenuItem("Einstellungen", "und Optionen", Icons.Filled.Settings)
    data object ChangePin : MainMenuItem("PIN ändern", "Zugangscode anpassen", Icons.Filled.Lock)
    data object Info : MainMenuItem("Info", "Rechtliches & App-Info", Icons.Filled.Info)

    companion object {
        /**
         * This list is written by hand, so a new data object must also be appended here to appear
         * in it, and this listing order is the list's order.
         */
        val allItems = listOf(
            PersonalData,
            EnterValues,
            Charts,
            PdfExport,
            MedicationEvents,
            ReferenceRanges,
            ImportExport,
            Settings,
            ChangePin,
            Info
        )
    }
}
