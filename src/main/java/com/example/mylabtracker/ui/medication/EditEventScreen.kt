/*
 * Loads one medical event by id into separate form states and lets the user change its type, date,
 * description and notes. Saving and deleting go through handler objects that receive the DAO and
 * the states. The loaded event is kept as well, and the save button stays disabled until it is
 * present. Date changes go through a picker dialog, and deletion goes through a confirmation
 * dialog.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.mylabtracker.data.medication.EventType
import com.example.mylabtracker.data.medication.MedicalEvent
import com.example.mylabtracker.data.medication.MedicalEventDao
import com.example.mylabtracker.data.medication.toDisplayString
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/** Edits or deletes the event [eventId]; the delete asks first. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditEventScreen(eventId: Long, dao: MedicalEventDao, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val dateFormatter = remember { DateTimeFormatter.ofPattern("dd.MM.yyyy") }
    // Each enum entry is paired once with its display text for the dropdown.
    val eventTypes = remember { EventType.entries.map { it to it.toDisplayString() } }

    // Null until the load below finds the event; the save button depends on it.
    val event = remember { mutableStateOf<MedicalEvent?>(null) }
    // OTHER is only a placeholder until the loaded type replaces it.
    val selectedType = remember { mutableStateOf(EventType.OTHER) }
    val expanded = remember { mutableStateOf(false) }
    // Null until loaded, which shows an empty date field.
    val date = remember { mutableStateOf<LocalDate?>(null) }
    val description = remember { mutableStateOf("") }
    val notes = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val showDatePicker = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }

    // Keyed on eventId, so the load runs again for a new id. When getById returns null, the form
    // keeps its defaults and saving stays off.
    LaunchedEffect(eventId) {
        dao.getById(eventId)?.let { loaded ->
            event.value = loaded
            selectedType.value = loaded.type
            date.value = loaded.date
            description.value = loaded.description
            // Null notes become an empty field.
            notes.value = loaded.notes ?: ""
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Ereignis bearbeiten", style = MaterialTheme.typography.titleLarge)
        ExposedDropdownMenuBox(expanded = expanded.value, onExpandedChange = ToggleExpandedAction(expanded)) {
            // The dropdown content object is called with the ExposedDropdownMenuBox scope as its
            // receiver.
            EventTypeDropdown(eventTypes, selectedType, expanded)(this)
        }
        // The field is read-only and ignores changes, so the date can change only through the
        // picker.
        OutlinedTextField(
            value = date.value?.format(dateFormatter) ?: "",
            onValueChange = IgnoreTextChange,
            readOnly = true,
            label = { Text("Datum") },
            trailingIcon = DatePickerIconButton(showDatePicker) { Icon(Icons.Default.CalendarToday, contentDescription = "Datum wählen") },
            modifier = Modifier.fillMaxWidth()
        )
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
        // No error text is drawn while the message is null.
        errorMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The save handler receives the loaded event together with every field state.
        Button(
            onClick = editEventSaveAction(scope, dao, onBack, event, selectedType, date, description, notes, errorMessage),
            enabled = event.value != null,
            modifier = Modifier.fillMaxWidth()
        ) { Text("Speichern") }
        // Delete only opens the confirmation dialog; nothing is removed here.
        TextButton(onClick = showDeleteDialogAction(showDeleteDialog), modifier = Modifier.fillMaxWidth()) {
            Text("Löschen", color = MaterialTheme.colorScheme.error)
        }
    }

    if (showDatePicker.value) {
        // Without a date yet, the picker preselects today. The date goes to midnight UTC because
        // the picker state works in UTC milliseconds.
        val state = rememberDatePickerState((date.value ?: LocalDate.now()).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())
        DatePickerDialog(
            onDismissRequest = cancelDatePickerAction(showDatePicker),
            confirmButton = DatePickerConfirmButton(state, date, showDatePicker) { Text("OK") },
            dismissButton = CancelDatePickerButton(showDatePicker) { Text("Abbrechen") },
            content = DatePickerDialogContent(state)
        )
    }
    // Confirming hands the scope, the back callback, the loaded event and the DAO to
    // DeleteEventButton. Dismissing or cancelling only hides the dialog.
    if (showDeleteDialog.value) {
        AlertDialog(
            onDismissRequest = HideDeleteDialogAction(showDeleteDialog),
            title = { Text("Ereignis löschen") },
            text = { DeleteConfirmationText(description)() },
            confirmButton = { DeleteEventButton(scope, onBack, event, dao).Content() },
            dismissButton = { DeleteEventCancelButton(showDeleteDialog)() }
        )
    }
}
