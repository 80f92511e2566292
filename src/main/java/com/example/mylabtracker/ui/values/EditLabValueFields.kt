/*
 * Edit form for a lab value, laid out as a column: three single-line text fields and a date field.
 * Each text field writes every edit straight into a state object owned by the caller, so the
 * caller reads the current input from those same states. The date field never edits text itself; a
 * click only sets showDatePicker, and the caller must show the picker and write the chosen date
 * back into selectedDate.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * The caller creates and holds all the states, which lets the same form be filled from a loaded
 * record before it is shown.
 */
@Composable
internal fun EditLabValueFields(
    dateFormatter: DateTimeFormatter,
    name: MutableState<String>,
    value: MutableState<String>,
    unit: MutableState<String>,
    selectedDate: MutableState<LocalDate>,
    showDatePicker: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The handler is wrapped in remember, so one instance is kept across recompositions
        // instead of a new lambda each time.
        OutlinedTextField(
            value = name.value,
            onValueChange = remember { NameFieldHandler(name) },
            label = { Text("Name") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
        // The value stays raw text; nothing here parses or checks it, so empty or non-numeric
        // input is accepted.
        OutlinedTextField(
            value = value.value,
            onValueChange = remember { ValueFieldHandler(value) },
            label = { Text("Wert") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
        // An empty unit is kept as an empty string; this matches loadLabValue, which turns a
        // missing unit into an empty string.
        OutlinedTextField(
            value = unit.value,
            onValueChange = remember { UnitFieldHandler(unit) },
            label = { Text("Einheit") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
        // Disabled, read-only field styled like an enabled one; a click opens the date picker
        OutlinedTextField(
            value = selectedDate.value.format(dateFormatter),
            onValueChange = IgnoreInput,
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = remember { DatePickerOpener(showDatePicker) }),
            enabled = false,
            readOnly = true,
            label = { Text("Datum") },
            colors = OutlinedTextFieldDefaults.colors(
                disabledTextColor = MaterialTheme.colorScheme.onSurface,
                disabledBorderColor = MaterialTheme.colorScheme.outline,
                disabledLabelColor = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        )
    }
}
