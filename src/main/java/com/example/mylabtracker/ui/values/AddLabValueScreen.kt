/*
 * Holds a lab-value form as remembered states and hands those state objects to small listener and
 * action classes instead of inline lambdas. Typing a parameter name restarts a reference-range
 * lookup for the active profile, and the date comes only from a picker dialog. Save either runs a
 * database action bound to profileId or, when onSave is given, builds a draft for the caller after
 * its own checks.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.mylabtracker.data.parameters.LabParameterRepository
import com.example.mylabtracker.data.values.LabValueDatabase
import com.example.mylabtracker.ui.components.AutoCompleteParameterField
import com.example.mylabtracker.ui.profile.ProfileManager
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * Adds one lab value by hand: parameter (with autocomplete and unit suggestion), value, unit and
 * date. Saves it for [profileId] through the DAO, or hands it to [onSave] when one is given.
 */
@Composable
fun AddLabValueScreen(
    profileId: String,
    onBack: () -> Unit,
    onSave: ((LaborValueDraft) -> Unit)? = null
) {
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()
    // Both are remembered so recomposition doesn't rebuild them; the database comes from its
    // shared getter.
    val database = remember { LabValueDatabase.getDatabase(context) }
    val parameterRepository = remember { LabParameterRepository(context) }
    // The active profile is observed here only to choose the reference range. Saving uses the
    // profileId parameter, which may differ from it.
    val activeProfile = ProfileManager.activeProfile.collectAsState()

    val parameterName = remember { mutableStateOf("") }
    val value = remember { mutableStateOf("") }
    val unit = remember { mutableStateOf("") }
    // Starts at today's date in the device's time zone.
    val selectedDate = remember { mutableStateOf(LocalDate.now()) }
    val showDatePicker = remember { mutableStateOf(false) }
    val referenceRangeText = remember { mutableStateOf("") }
    val showReferenceInfo = remember { mutableStateOf(false) }
    val dateFormatter = remember { DateTimeFormatter.ofPattern("dd.MM.yyyy") }

    // The range shown follows the parameter as it is typed or picked.
    LaunchedEffect(parameterName.value) {
        // Compose cancels a running lookup and starts a new one whenever the name changes, so only
        // the range for the latest text is shown.
        lookUpReferenceRange(parameterRepository, parameterName, activeProfile, referenceRangeText, showReferenceInfo)
    }

    // Receives the MutableState objects rather than their values. Although it is built during
    // composition, it therefore sees what the fields hold at the moment of the click.
    val saveToDatabase = SaveLabValueClick(
        scope, parameterName, value, unit, profileId, database.labValueDao(), onBack, selectedDate
    )

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Wert erfassen", style = MaterialTheme.typography.titleLarge)
        AutoCompleteParameterField(
            value = parameterName.value,
            onValueChange = ParameterNamePicker(parameterName),
            onUnitSuggestion = UnitChangeListener(unit)
        )
        OutlinedTextField(
            value = value.value,
            onValueChange = ValueInputFilter(value),
            label = { Text("Wert") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
        OutlinedTextField(
            value = unit.value,
            onValueChange = UnitChangeHandler(unit),
            label = { Text("Einheit") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Read-only: the shown text changes only through the picker below, never by typing.
            OutlinedTextField(
                value = selectedDate.value.format(dateFormatter),
                onValueChange = EmptyStringHandler,
                readOnly = true,
                label = { Text("Datum") },
                modifier = Modifier.weight(1f)
            )
            DatePickerIconButton(showDatePicker)
        }
        // Shown only once the lookup has set showReferenceInfo.
        if (showReferenceInfo.value) ReferenceRangeInfo(referenceRangeText, unit)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedButton(onClick = ClearFocusAndCancel(focusManager, onBack), modifier = Modifier.weight(1f)) {
                Text("Abbrechen")
            }
            // Focus is cleared first so the keyboard closes and field editing ends before saving.
            // With onSave, the draft is sent only when a name is present and the value parses as a
            // Double: "5.4" gives 5.4, while "abc" gives null and the click does nothing. The unit
            // may be empty, and this branch does not call onBack.
            Button(
                onClick = {
                    focusManager.clearFocus()
                    val number = value.value.toDoubleOrNull()
                    if (onSave == null) saveToDatabase()
                    else if (parameterName.value.isNotBlank() && number != null) {
                        onSave(LaborValueDraft(parameterName.value, number, unit.value, selectedDate.value))
                    }
                },
                modifier = Modifier.weight(1f)
            ) { Text("Speichern") }
        }
    }

    if (showDatePicker.value) {
        // The picker works in UTC milliseconds, so the chosen day is turned into UTC midnight.
        // Because the state is created inside the if, it is seeded afresh each time the dialog
        // opens.
        val datePickerState = rememberDatePickerState(
            initialSelectedDateMillis = selectedDate.value.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        )
        DatePickerDialog(
            onDismissRequest = DismissDatePicker(showDatePicker),
            confirmButton = { DatePickerConfirmButton(datePickerState, selectedDate, showDatePicker) },
            dismissButton = { DatePickerCancelButton(showDatePicker) }
        ) {
            DatePickerContent(datePickerState)
        }
    }
}
