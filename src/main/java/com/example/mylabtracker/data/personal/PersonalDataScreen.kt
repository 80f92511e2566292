/*
 * Shows a form for personal data, with required name, birth date and gender and optional practice
 * and diagnoses, and hands each edit to a view model. Every field reads from the view model's
 * collected state and writes back by copying the current data with one property changed. Optional
 * fields show null as empty text, and once typed in and cleared they hold an empty string rather
 * than null. Required fields are marked as errors only while the state's showErrors flag is set
 * and the field is still blank or unset. The save button asks the view model to save, then calls
 * onFinished only if the state reports the data complete.
 */
package com.example.mylabtracker.data.personal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate

@Composable
fun PersonalDataScreen(
    onFinished: () -> Unit
) {
    val vm = rememberPersonalDataViewModel()
    // Callbacks read ui.value when they run, not when they were built, so each copy starts from
    // the latest collected data rather than from the data of an earlier composition.
    val ui = vm.state.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {

        Text("Persönliche Daten", style = MaterialTheme.typography.headlineSmall)

        // === Vollständiger Name (Pflicht) ===
        OutlinedTextField(
            value = ui.value.data.fullName,
            onValueChange = { vm.updateData(ui.value.data.copy(fullName = it)) },
            label = { Text("Vollständiger Name *") },
            modifier = Modifier.fillMaxWidth(),
            isError = ui.value.showErrors && ui.value.data.fullName.isBlank()
        )

        // === Geburtsdatum (Pflicht) ===
        // The field keeps what is typed; a stored date fills it again when it changes.
        var birthDateText by remember(ui.value.data.birthDate) { mutableStateOf(ui.value.data.birthDate?.toString() ?: "") }
        OutlinedTextField(
            value = birthDateText,
            onValueChange = { text ->
                birthDateText = text
                runCatching { LocalDate.parse(text) }.onSuccess {
                    // Only text that parses as an ISO date, such as 1980-05-17, reaches the state.
                    // Partial input stays in the field until it does.
                    vm.updateData(ui.value.data.copy(birthDate = it))
                }
            },
            label = { Text("Geburtsdatum (YYYY-MM-DD) *") },
            modifier = Modifier.fillMaxWidth(),
            isError = ui.value.showErrors && ui.value.data.birthDate == null
        )

        // === Geschlecht (Pflicht) ===
        GenderDropdown(
            selected = ui.value.data.gender,
            onSelected = { vm.updateData(ui.value.data.copy(gender = it)) },
            showError = ui.value.showErrors && ui.value.data.gender == null
        )

        // === Behandelnder Arzt (optional) ===
        OutlinedTextField(
            value = ui.value.data.doctor ?: "",
            onValueChange = { vm.updateData(ui.value.data.copy(doctor = it)) },
            label = { Text("Behandelnde Arztpraxis (optional)") },
            modifier = Modifier.fillMaxWidth()
        )

        // === Krankenhausdiagnosen (optional) ===
        OutlinedTextField(
            value = ui.value.data.diagnoses ?: "",
            onValueChange = { vm.updateData(ui.value.data.copy(diagnoses = it)) },
            label = { Text("Krankenhausdiagnosen (optional)") },
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(Modifier.height(16.dp))

        // Completeness is read from vm.state.value straight after save rather than from ui, so it
        // sees whatever save has set by the time it returns. If the data is still incomplete, the
        // screen stays open and the field markers depend on showErrors.
        Button(
            onClick = {
                vm.save()
                if (vm.state.value.isComplete) onFinished()
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Speichern / Weiter")
        }
    }
}

/**
 * The caller owns the selected value and decides whether to show the error. This composable only
 * tracks whether its menu is open.
 */
@Composable
private fun GenderDropdown(
    selected: Gender?,
    onSelected: (Gender) -> Unit,
    showError: Boolean
) {
    // Plain remember, so the menu starts closed and its open flag lasts only while this composable
    // stays in the composition.
    val expanded = remember { mutableStateOf(false) }

    Column {
        OutlinedButton(
            onClick = { expanded.value = true },
            modifier = Modifier.fillMaxWidth()
        ) {
            // Shows the chosen constant's enum name as declared, or a prompt with the required
            // marker while nothing is chosen.
            Text(selected?.name ?: "Geschlecht auswählen *")
        }

        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false }
        ) {
            // One item per Gender constant, in declaration order. Picking one reports it and
            // closes the menu, while tapping outside closes it without changing the selection.
            Gender.values().forEach { gender ->
                DropdownMenuItem(
                    text = { Text(gender.name) },
                    onClick = {
                        onSelected(gender)
                        expanded.value = false
                    }
                )
            }
        }

        // The error appears as separate text because the button has no error styling of its own,
        // unlike the text fields' isError.
        if (showError) {
            Text(
                "Bitte Geschlecht auswählen",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
