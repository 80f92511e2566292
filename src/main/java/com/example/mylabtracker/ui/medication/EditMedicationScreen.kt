/*
 * Shows a form for one medication record and writes it through the medication DAO of the app's
 * database. Each field lives in its own remembered MutableState. A LaunchedEffect keyed on
 * medicationId fills these states from the stored record. The text fields, switch, date pickers
 * and buttons get the state holders themselves from separately defined handler and action
 * factories, so those factories reach the same state the form shows. The save and delete actions
 * also get the coroutine scope, the DAO and onNavigateBack, while the date pickers and the delete
 * confirmation are drawn after the Column and appear only while their flag is true.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.mylabtracker.data.medication.Medication
import com.example.mylabtracker.data.values.LabValueDatabase
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * The medication editor: with [medicationId] it loads, updates and deletes that medication;
 * without one it adds a new medication to the active profile.
 */
@Composable
fun EditMedicationScreen(medicationId: Long?, onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The database lookup sits in remember, so getDatabase and medicationDao run once while this
    // screen stays in composition, not on every recomposition.
    val medicationDao = remember { LabValueDatabase.getDatabase(context).medicationDao() }
    // Used for both date labels; for example 5 March 2024 shows as 05.03.2024.
    val dateFormatter = remember { DateTimeFormatter.ofPattern("dd.MM.yyyy") }

    // Holds the record as loaded. It stays null for a new medication and when no record matches
    // the id, and it is what the save and delete actions receive.
    val medication = remember { mutableStateOf<Medication?>(null) }
    val name = remember { mutableStateOf("") }
    val dosage = remember { mutableStateOf("") }
    val unit = remember { mutableStateOf("") }
    // A new medication starts today with no end date; the same defaults remain when loading finds
    // nothing.
    val startDate = remember { mutableStateOf(LocalDate.now()) }
    val hasEndDate = remember { mutableStateOf(false) }
    val endDate = remember { mutableStateOf<LocalDate?>(null) }
    val notes = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val showStartDatePicker = remember { mutableStateOf(false) }
    val showEndDatePicker = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }

    // Runs on first composition and again whenever medicationId changes. A null id skips loading,
    // and a null result from getById skips the second let, so the fields keep their defaults.
    LaunchedEffect(medicationId) {
        medicationId?.let { medicationDao.getById(it) }?.let { loaded ->
            medication.value = loaded
            name.value = loaded.name
            dosage.value = loaded.dosage
            unit.value = loaded.unit
            startDate.value = loaded.startDate
            // The switch follows the stored end date: on when one is set, off when it is null.
            hasEndDate.value = loaded.endDate != null
            endDate.value = loaded.endDate
            // The text field needs a String, so null notes show as an empty field.
            notes.value = loaded.notes ?: ""
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The title depends only on whether an id was passed, so it reads as editing even while
        // the record is still loading.
        Text(if (medicationId == null) "Medikament hinzufügen" else "Medikament bearbeiten", style = MaterialTheme.typography.titleLarge)
        OutlinedTextField(name.value, NameChangeHandler(name), Modifier.fillMaxWidth(), label = { Text("Name") })
        OutlinedTextField(dosage.value, DosageChangeHandler(dosage), Modifier.fillMaxWidth(), label = { Text("Dosis") })
        OutlinedTextField(unit.value, UnitChangeHandler(unit), Modifier.fillMaxWidth(), label = { Text("Einheit") })
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Startdatum: ${startDate.value.format(dateFormatter)}", modifier = Modifier.weight(1f))
            // The factory returns a composable lambda, which the trailing () calls in place.
            StartDateIconButton(showStartDatePicker)()
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Enddatum", modifier = Modifier.weight(1f))
            Switch(checked = hasEndDate.value, onCheckedChange = EndDateToggleHandler(hasEndDate, endDate))
        }
        // Turning the switch on can leave endDate null, and then this row shows a dash until a
        // date is picked.
        if (hasEndDate.value) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Enddatum: ${endDate.value?.format(dateFormatter) ?: "–"}", modifier = Modifier.weight(1f))
                EndDateIconButton(showEndDatePicker)()
            }
        }
        OutlinedTextField(notes.value, NotesChangeHandler(notes), Modifier.fillMaxWidth(), label = { Text("Notizen") })
        errorMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The action gets the MutableState holders rather than their current values, so when
        // clicked it can read what the fields hold at that moment.
        Button(
            onClick = SaveMedicationAction(
                scope, medicationDao, onNavigateBack, medication, name, dosage, unit, startDate, hasEndDate,
                endDate, notes, errorMessage
            ),
            modifier = Modifier.fillMaxWidth()
        ) { Text("Speichern") }
        // Deleting is offered only for an existing id, since a new medication has nothing stored
        // to remove.
        if (medicationId != null) {
            TextButton(onClick = OpenDeleteDialogAction(showDeleteDialog), modifier = Modifier.fillMaxWidth()) {
                Text("Medikament löschen", color = MaterialTheme.colorScheme.error)
            }
        }
    }

    if (showStartDatePicker.value) {
        // The date picker state counts UTC milliseconds, so the start date is turned into midnight
        // UTC; 1 January 2024 becomes 1704067200000. This state is remembered only while the
        // dialog is shown, so each opening starts from the current startDate.
        val state = rememberDatePickerState(startDate.value.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())
        DatePickerDialog(
            onDismissRequest = DismissStartDatePickerAction(showStartDatePicker),
            confirmButton = { ConfirmStartDateButton(state, startDate, showStartDatePicker)() },
            dismissButton = { TextButton(onClick = HideStartDatePickerAction(showStartDatePicker)) { Text("Abbrechen") } }
        ) {
            StartDatePickerDialogContent(state)
        }
    }
    if (showEndDatePicker.value) {
        // With no end date yet, the picker opens on today.
        val state = rememberDatePickerState((endDate.value ?: LocalDate.now()).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())
        DatePickerDialog(
            onDismissRequest = { EndDatePickerDismiss(showEndDatePicker) },
            confirmButton = { EndDatePickerButton(state, endDate, showEndDatePicker) },
            dismissButton = { EndDateCancelButton(showEndDatePicker)() }
        ) {
            // The returned content lambda is called with the dialog's column scope as its
            // receiver.
            EndDatePickerContent(state)(this)
        }
    }
    if (showDeleteDialog.value) {
        // Both buttons come from factories; the confirm one gets the scope, the DAO and the loaded
        // medication along with onNavigateBack.
        AlertDialog(
            onDismissRequest = DeleteDialogDismissAction(showDeleteDialog),
            title = { Text("Medikament löschen") },
            text = { MedicationDeleteConfirmationText(name)() },
            confirmButton = { DeleteMedicationButton(scope, onNavigateBack, medication, medicationDao)() },
            dismissButton = { DeleteDialogCancelButton(showDeleteDialog)() }
        )
    }
}
