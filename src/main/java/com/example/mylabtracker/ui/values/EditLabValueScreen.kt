/*
 * Edits one stored lab value: it loads the record by id into local editable state, shows the
 * fields and buttons, and then writes a changed copy back through the DAO or deletes the record
 * after a confirmation dialog. The name, value, unit, date and picker-flag states are handed to
 * EditLabValueFields as MutableState objects, so edits made there land in the same state this
 * screen reads when saving. Until the asynchronous load sets labValue, the fields hold defaults,
 * and save or delete write nothing. A separate date-picker dialog converts between LocalDate and
 * epoch milliseconds in UTC.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.mylabtracker.data.values.LabValue
import com.example.mylabtracker.data.values.LabValueDatabase
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

/**
 * Reports its outcome only through the callbacks: onValueUpdated after a save, onValueDeleted
 * after a delete, and onCancel when leaving without writing.
 */
@Composable
fun EditLabValueScreen(
    valueId: Long,
    onValueUpdated: () -> Unit,
    onValueDeleted: () -> Unit,
    onCancel: () -> Unit
) {
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()
    // Wrapped in remember so the database and DAO are looked up once when the screen enters
    // composition, not on every recomposition.
    val db = remember { LabValueDatabase.getDatabase(context) }
    val dao = remember { db.labValueDao() }

    // Stays null while loading and if no row matches valueId; the save and delete handlers check
    // it before touching the DAO.
    var labValue by remember { mutableStateOf<LabValue?>(null) }
    // Each field is kept both as a MutableState, which is passed to EditLabValueFields, and as a
    // delegated var over the same object that this screen reads and writes.
    val labValueNameState = remember { mutableStateOf("") }
    var labValueName by labValueNameState
    val labValueValueState = remember { mutableStateOf("") }
    var labValueValue by labValueValueState
    val labValueUnitState = remember { mutableStateOf("") }
    var labValueUnit by labValueUnitState
    // Defaults to today and is replaced by the stored date once the load finishes.
    val labValueDateState = remember { mutableStateOf(LocalDate.now()) }
    var labValueDate by labValueDateState
    val showDatePickerState = remember { mutableStateOf(false) }
    var showDatePicker by showDatePickerState
    var showDeleteConfirmation by remember { mutableStateOf(false) }
    // Remembered so the pattern is built once and passed to the fields for displaying the date.
    val dateFormatter = remember { DateTimeFormatter.ofPattern("dd.MM.yyyy") }

    // Keyed on valueId, so the load runs again when a different id is passed. If no row is found,
    // the fields keep their empty or today defaults.
    LaunchedEffect(valueId) {
        scope.launch {
            dao.getLabValueById(valueId)?.let { loaded ->
                labValue = loaded
                labValueName = loaded.name
                labValueValue = loaded.value
                // A null unit is shown as an empty text field; on save, a blank unit is turned
                // back into null, so an absent unit stays absent.
                labValueUnit = loaded.unit ?: ""
                labValueDate = loaded.date
            }
        }
    }

    // The whole form scrolls vertically, so the buttons stay reachable on short screens or with
    // the keyboard open.
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        color = MaterialTheme.colorScheme.background
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            content = {
                Text(
                    text = "Laborwert bearbeiten",
                    style = MaterialTheme.typography.titleLarge
                )

                Card(modifier = Modifier.fillMaxWidth(), content = {
                    EditLabValueFields(
                        dateFormatter = dateFormatter,
                        name = labValueNameState,
                        value = labValueValueState,
                        unit = labValueUnitState,
                        selectedDate = labValueDateState,
                        showDatePicker = showDatePickerState
                    )
                })

                Spacer(modifier = Modifier.height(8.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Clears focus first so the keyboard closes. It then leaves without writing,
                    // and any edits are dropped.
                    OutlinedButton(
                        onClick = { focusManager.clearFocus(); onCancel(); },
                        modifier = Modifier
                            .weight(1f),
                        content = {
                            Text("Erledigt")
                        }
                    )
                    // Enabled only when name and value are not blank, so whitespace-only input
                    // also disables it. copy keeps the id and any other fields of the loaded
                    // record. If nothing has loaded yet, no write happens and onValueUpdated is
                    // called at once.
                    Button(
                        onClick = {
                            focusManager.clearFocus()
                            labValue?.let { originalValue ->
                                val updateValue = originalValue.copy(
                                    date = labValueDate,
                                    name = labValueName,
                                    value = labValueValue,
                                    unit = labValueUnit.ifBlank { null }
                                )
                                // The update runs in this composition's scope, and the screen
                                // closes only once the write has finished, as leaving it cancels
                                // the scope.
                                scope.launch {
                                    dao.update(updateValue)
                                    onValueUpdated()
                                }
                            } ?: onValueUpdated()
                        },
                        modifier = Modifier
                            .weight(1f),
                        enabled = labValueName.isNotBlank() && labValueValue.isNotBlank(),
                        content = {
                            Text("Speichern")
                        }
                    )
                }

                Button(
                    onClick = { showDeleteConfirmation = true },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Red),
                    content = {
                        Text("Löschen")
                    }
                )
            }
        )
    }

    // The picker state is created inside this branch, so each time the dialog opens it starts from
    // the current labValueDate.
    if (showDatePicker) {
        // The date picker expects epoch milliseconds
        val datePickerState = rememberDatePickerState(
            initialSelectedDateMillis = labValueDate.toEpochDay() * 24 * 60 * 60 * 1000
        )

        // On confirm, the picked millis, midnight UTC, are turned back into a LocalDate in UTC. A
        // null selection keeps the date.
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        val selectedMillis = datePickerState.selectedDateMillis
                        val selectedDate = selectedMillis?.let {
                            // Using UTC in both directions makes the conversion round-trip without
                            // shifting by the device's time zone. For example, epoch day 2 becomes
                            // 2 × 86,400,000 = 172,800,000 ms, and that value converts back to
                            // epoch day 2.
                            Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate()
                        } ?: labValueDate
                        labValueDate = selectedDate
                        showDatePicker = false
                    },
                    content = {
                        Text("OK")
                    }
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showDatePicker = false },
                    content = {
                        Text("Abbrechen")
                    }
                )
            }
        ) {
            // The picker edits datePickerState only; labValueDate changes only when OK is pressed.
            DatePicker(state = datePickerState)
        }
    }

    // The dialog is hidden as soon as confirm is pressed, while the delete is still running in the
    // background.
    if (showDeleteConfirmation) {
        // Confirming launches the delete and calls onValueDeleted once it has completed, as leaving
        // the screen cancels its scope.
        AlertDialog(
            onDismissRequest = { showDeleteConfirmation = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            // If no record was loaded, nothing is deleted, but onValueDeleted is
                            // still called.
                            labValue?.let { dao.delete(it) }
                            onValueDeleted()
                        }
                        showDeleteConfirmation = false
                    },
                    content = {
                        Text("Löschen")
                    }
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showDeleteConfirmation = false },
                    content = {
                        Text("Abbrechen")
                    }
                )
            },
            title = { Text("Laborwert löschen?") },
            text = { Text("Diese Aktion kann nicht rückgängig gemacht werden.") }
        )
    }
}
