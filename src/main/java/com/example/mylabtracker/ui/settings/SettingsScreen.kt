/*
 * Draws the settings page as one scrolling column of switches and buttons, where each button only
 * raises one of several remembered Boolean flags. A when block then swaps the whole column for the
 * change-PIN flow or one of the legal pages while that page's flag is true, and the page's own
 * back callback lowers the flag again. Deleting data and the about text are dialogs drawn after
 * that block, so they sit over whatever it shows. The dark-mode state belongs to the caller, so
 * flipping it restyles the app at once.
 */
package com.example.mylabtracker.ui.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.mylabtracker.data.values.LabValueDatabase
import kotlinx.coroutines.launch

/**
 * Settings: dark mode (the app theme's [darkMode]) and fingerprint switches, change PIN, delete all data, and the about text
 * and legal pages.
 */
@Composable
fun SettingsScreen(darkMode: MutableState<Boolean>, onBackClick: () -> Unit) {
    val context = LocalContext.current
    // Read once per composition and shared by the two switch listeners below; MODE_PRIVATE keeps
    // the file to this app.
    val appPrefs = remember { context.getSharedPreferences("app_settings", Context.MODE_PRIVATE) }
    val db = remember { LabValueDatabase.getDatabase(context) }
    val scope = rememberCoroutineScope()

    // Seeded from the stored flag only on first composition, and false when nothing was stored.
    // After that, only the switch's listener, which gets both the preferences and this state,
    // moves it.
    val biometricEnabled = remember { mutableStateOf(appPrefs.getBoolean("biometric_enabled", false)) }
    val showPinDialog = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    val showAboutDialog = remember { mutableStateOf(false) }
    val showAgbDialog = remember { mutableStateOf(false) }
    val showDatenschutzDialog = remember { mutableStateOf(false) }
    val showImpressumDialog = remember { mutableStateOf(false) }

    when {
        // The branches are tested in order, so if two flags were true at once the PIN flow wins
        // over the legal pages. Each branch clears only its own flag.
        showPinDialog.value -> ChangePinFlow(
            onSuccess = {
                showPinDialog.value = false
                Toast.makeText(context, "PIN geändert", Toast.LENGTH_SHORT).show()
            },
            onCancel = { showPinDialog.value = false }
        )
        showAgbDialog.value -> AGBScreen(onNavigateBack = { showAgbDialog.value = false })
        showDatenschutzDialog.value -> DatenschutzScreen(onNavigateBack = { showDatenschutzDialog.value = false })
        showImpressumDialog.value -> ImpressumScreen(onNavigateBack = { showImpressumDialog.value = false })
        else -> Column(
            modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("Einstellungen", style = MaterialTheme.typography.titleLarge)
            // The switch shows darkMode.value but never writes it itself, so the listener must
            // update the state or the switch snaps back.
            SettingSwitch("Dunkler Modus", darkMode, DarkModeChangeListener(context, appPrefs, darkMode))
            SettingSwitch("Anmeldung mit Fingerabdruck", biometricEnabled, BiometricChangeListener(appPrefs, biometricEnabled))
            SettingButton("PIN ändern", ShowPinDialogAction(showPinDialog))
            SettingButton("Alle Daten löschen", ShowDeleteDialogAction(showDeleteDialog))
            SettingButton("Über die App", ShowAboutDialogAction(showAboutDialog))
            SettingButton("AGB", ShowAgbDialogAction(showAgbDialog))
            SettingButton("Datenschutz", ShowDatenschutzDialogAction(showDatenschutzDialog))
            SettingButton("Impressum", ShowImpressumDialogAction(showImpressumDialog))
            SettingButton("Zurück", onBackClick)
        }
    }

    // This dialog is not part of the when, so it overlays the settings column rather than
    // replacing it.
    if (showDeleteDialog.value) {
        // Confirming launches clearAllData in the screen's coroutine scope, which is cancelled if
        // the screen leaves composition. The dialog flag and the back callback are passed in
        // rather than reset here.
        AlertDialog(
            onDismissRequest = { showDeleteDialog.value = false },
            title = { Text("Alle Daten löschen?") },
            text = { Text("Alle Laborwerte, Medikamente und Ereignisse werden endgültig gelöscht.") },
            confirmButton = {
                TextButton(onClick = { scope.launch { clearAllData(db, showDeleteDialog, onBackClick) } }) {
                    Text("Löschen")
                }
            },
            dismissButton = { TextButton(onClick = { showDeleteDialog.value = false }) { Text("Abbrechen") } }
        )
    }

    if (showAboutDialog.value) {
        AlertDialog(
            onDismissRequest = { showAboutDialog.value = false },
            title = { Text("Über MyLabTracker") },
            text = { Text("Version 1.0 – Laborwerte, Medikamente und Ereignisse privat und offline verwalten.") },
            confirmButton = { TextButton(onClick = { showAboutDialog.value = false }) { Text("Schließen") } }
        )
    }
}

/**
 * A stateless row: the switch is checked from state and every toggle goes straight to onChange,
 * with no local copy to drift out of step.
 */
@Composable
private fun SettingSwitch(label: String, state: MutableState<Boolean>, onChange: (Boolean) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Weight 1 lets the label take the spare width and pushes the switch to the end of the
        // row.
        Text(label, modifier = Modifier.weight(1f))
        Switch(checked = state.value, onCheckedChange = onChange)
    }
}

@Composable
private fun SettingButton(label: String, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) { Text(label) }
}
