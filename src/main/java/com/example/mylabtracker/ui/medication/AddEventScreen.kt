/*
 * Form for a new medical event. Every field is its own remembered state, and small handler objects
 * from this package flip or update those states. The save button's handler gets all of them,
 * together with the DAO and the back callback. Two date picker dialogs, one for the start date and
 * one for the optional end date, are composed outside the column and appear only while their flags
 * are set.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.mylabtracker.data.medication.EventType
import com.example.mylabtracker.data.values.LabValueDatabase
import com.example.mylabtracker.ui.profile.ProfileManager
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/** Adds a medical event (type, date, optional end date, description, notes) to the active profile. */
@Composable
fun AddEventScreen(onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so that the database and DAO lookup runs once per screen.
    val medicalEventDao = remember { LabValueDatabase.getDatabase(context).medicalEventDao() }
    // Collected as State and passed whole to the label and the save handler, so they read the
    // profile that is current at that moment.
    val activeProfile = ProfileManager.activeProfile.collectAsState()
    // The pattern is a two-digit day, a two-digit month and a four-digit year joined by dots, and
    // it is used for both date buttons.
    val dateFormatter = remember { DateTimeFormatter.ofPattern("dd.MM.yyyy") }

    // A new event starts as a doctor visit until another type is chosen.
    val selectedType = remember { mutableStateOf(EventType.DOCTOR_VISIT) }
    val showTypeMenu = remember { mutableStateOf(false) }
    // Today's date is read once at first composition, and remember keeps it across recompositions.
    val date = remember { mutableStateOf(LocalDate.now()) }
    val showDatePicker = remember { mutableStateOf(false) }
    val hasEndDate = remember { mutableStateOf(false) }
    // The end date also starts at today and keeps its value while the checkbox is off. It is
    // passed to the save handler together with hasEndDate.
    val endDate = remember { mutableStateOf(LocalDate.now()) }
    val showEndDatePicker = remember { mutableStateOf(false) }
    val description = remember { mutableStateOf("") }
    val notes = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf("") }
    // The error text and its visibility are separate states, so a message can stay stored while it
    // is hidden.
    val showError = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Ereignis hinzufügen", style = MaterialTheme.typography.titleLarge)
        Card(modifier = Modifier.fillMaxWidth(), content = profileLabel(activeProfile))
        Box {
            OutlinedButton(onClick = openTypeMenu(showTypeMenu), modifier = Modifier.fillMaxWidth(), content = typeLabel(selectedType))
            DropdownMenu(expanded = showTypeMenu.value, onDismissRequest = closeTypeMenu(showTypeMenu)) {
                EventTypeMenuItems(selectedType, showTypeMenu)()
            }
        }
        OutlinedButton(onClick = openDatePicker(showDatePicker), modifier = Modifier.fillMaxWidth(), content = dateLabel(dateFormatter, date))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = hasEndDate.value, onCheckedChange = HasEndDateChangeHandler(hasEndDate))
            Text("Enddatum")
        }
        // The end date button exists only while the checkbox is on.
        if (hasEndDate.value) {
            OutlinedButton(onClick = ShowEndDatePickerHandler(showEndDatePicker), modifier = Modifier.fillMaxWidth()) {
                EndDateButtonLabel(dateFormatter, endDate)()
            }
        }
        OutlinedTextField(
            value = description.value,
            onValueChange = DescriptionChangeHandler(description),
            label = { Text("Beschreibung") },
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = notes.value,
            onValueChange = NotesChangeHandler(notes),
            label = { Text("Notizen") },
            modifier = Modifier.fillMaxWidth()
        )
        if (showError.value) Text(errorMessage.value, color = MaterialTheme.colorScheme.error)
        Button(
            onClick = onSaveClick(
                scope, activeProfile, errorMessage, showError, description, hasEndDate, endDate, date,
                medicalEventDao, onNavigateBack, selectedType, notes
            ),
            modifier = Modifier.fillMaxWidth()
        ) { Text("Speichern") }
    }

    // The picker state is created while the dialog is shown and dropped with it, so each opening
    // starts from the current date value.
    if (showDatePicker.value) {
        // The picker works in UTC milliseconds, so the date is turned into midnight UTC to
        // preselect the same calendar day.
        val state = rememberDatePickerState(date.value.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())
        DatePickerDialog(
            onDismissRequest = HideDatePickerAction(showDatePicker),
            confirmButton = { ConfirmStartDateButton(state, date, showDatePicker)() },
            dismissButton = CancelDatePickerButton(showDatePicker) { Text("Abbrechen") },
            content = DatePickerDialogContent(state)
        )
    }
    if (showEndDatePicker.value) {
        val state = rememberDatePickerState(endDate.value.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())
        // The end picker reuses the start picker's confirm button, but that button writes into
        // endDate and clears the end picker's own flag.
        DatePickerDialog(
            onDismissRequest = { EndDatePickerDismiss(showEndDatePicker) },
            confirmButton = { ConfirmStartDateButton(state, endDate, showEndDatePicker)() },
            dismissButton = { EndDateCancelButton(showEndDatePicker)() }
        ) {
            // The content object is called with the dialog's ColumnScope as its receiver.
            EndDatePickerContent(state)(this)
        }
    }
}
