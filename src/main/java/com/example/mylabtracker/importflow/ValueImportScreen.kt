/*
 * Lets the user sort values read from a scan into groups by measurement date before importing
 * them. On first display, scan text left in the previous back-stack entry's saved state is handed
 * to the view model, which then owns the candidate list, the selection and the groups. The screen
 * only reads that state and passes chip taps, date choices and undo presses back to the view
 * model. Selected chips are tied to one date through the date picker dialog, each group shows as a
 * card, and the finish button hands the current groups to the caller.
 */
package com.example.mylabtracker.importflow

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import com.example.mylabtracker.ui.components.LabeledIcon
import com.example.mylabtracker.ui.components.PageTopBar
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun ValueImportScreen(
    navController: NavHostController,
    viewModel: ValueImportViewModel,
    onFinish: (List<PendingImportGroup>) -> Unit
) {
    // collectAsState recomposes the screen on every new state from the view model, and all lists
    // and button flags below read from this one snapshot.
    val state by viewModel.state.collectAsState()
    // Dialog visibility is plain remembered UI state, separate from the view model, so opening or
    // closing the dialog never touches the import data.
    var showMeasurementDatePickerDialog by remember { mutableStateOf(false) }
    // The picker state is created outside the dialog and reused, so a day picked earlier is still
    // selected when the dialog opens again.
    val measurementDatePickerState = rememberDatePickerState()
    // Day, month and four-digit year separated by dots, used for the date header of each group
    // card; remember keeps one formatter across recompositions.
    val germanDateFormatter = remember { DateTimeFormatter.ofPattern("dd.MM.yyyy") }

    // AUTOMATISCHE ÜBERNAHME DES SCANS
    LaunchedEffect(Unit) {
        // Reads the text stored under scan_text in the saved state of the entry below this one on
        // the back stack; with no such entry or key the result is null and the block does nothing.
        val scannedText = navController.previousBackStackEntry?.savedStateHandle?.get<String>("scan_text")
        // LaunchedEffect(Unit) runs when the screen enters composition, not on each recomposition,
        // so the scan is taken over at most once per visit.
        if (!scannedText.isNullOrBlank()) {
            // Nur übernehmen, wenn noch keine Kandidaten existieren
            if (state.unassignedCandidates.isEmpty()) {
                // The key is removed only after initFromScan, so when candidates already exist the
                // text is neither parsed nor removed and is still there the next time the effect
                // runs.
                viewModel.initFromScan(scannedText)
                // Text löschen
                navController.previousBackStackEntry?.savedStateHandle?.remove<String>("scan_text")
            }
        }
    }

    // The bottom bar keeps both action buttons fixed below the scrolling list.
    Scaffold(
        topBar = {
            PageTopBar(
                technicalTitle = "Mess-Import",
                humanTitle = "Werte entdecken",
                navController = navController,
                onAddClick = { }
            )
        },
        bottomBar = {
            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Enabled only while at least one chip is selected, so the date dialog cannot open
                // with nothing to assign.
                Button(
                    onClick = { showMeasurementDatePickerDialog = true },
                    enabled = state.selectedCandidateIds.isNotEmpty(),
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Für Untersuchungsdatum zuordnen") }
                // Hands over assignedGroups as they stand; candidates still left as chips are not
                // part of that list, and the button stays disabled until at least one group
                // exists.
                Button(
                    onClick = {
                        onFinish(state.assignedGroups)
                    },
                    enabled = state.assignedGroups.isNotEmpty(),
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Import durchführen") }
            }
        }
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .padding(innerPadding)
                .padding(horizontal = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // --- SEKTION 1: GEFUNDENE ROHDATEN (CHIPS) ---
            item {
                // The whole chip section is a single lazy item, so all chips are composed together
                // rather than one by one while scrolling.
                Column {
                    Text("Erkannte Rohdaten", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
                    Spacer(Modifier.height(8.dp))
                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // Each unassigned candidate becomes a chip, and a tap calls
                        // toggleCandidate with its id. The selected look and the check icon follow
                        // selectedCandidateIds in the next state, not any local flag.
                        state.unassignedCandidates.forEach { candidate ->
                            val isSelected = state.selectedCandidateIds.contains(candidate.id)
                            FilterChip(
                                selected = isSelected,
                                onClick = { viewModel.toggleCandidate(candidate.id) },
                                label = { Text("${candidate.name}: ${candidate.value}") },
                                leadingIcon = if (isSelected) {
                                    { Icon(Icons.Default.Check, "Selected", Modifier.size(18.dp)) }
                                } else null
                            )
                        }
                    }
                    // The hint shows only once every candidate has been assigned and at least one
                    // group exists; with no scan data both lists are empty and only the heading
                    // and divider appear.
                    if (state.unassignedCandidates.isEmpty() &&
                        state.assignedGroups.isNotEmpty()) {
                        LabeledIcon("icon_on_the_parameters_you_define")
                    }
                    HorizontalDivider(Modifier.padding(vertical = 16.dp))
                }
            }

            // --- SEKTION 2: ZUGEORDNETE GRUPPEN (PAKETE) ---
            if (state.assignedGroups.isNotEmpty()) {
                item { Text("Zugeordnete Pakete", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary) }
                // Each group becomes a card showing its date, a close button and a one-line
                // preview of its values joined by vertical bars.
                items(state.assignedGroups) { group ->
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = MaterialTheme.shapes.small,
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.8f))
                    ) {
                        Column(Modifier.padding(12.dp)) {
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                Text(
                                    text = group.date.format(germanDateFormatter),
                                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                                )
                                // undoGroup receives the whole group object; what happens to its
                                // values is left to the view model.
                                IconButton(onClick = { viewModel.undoGroup(group) }, modifier = Modifier.size(24.dp)) {
                                    Icon(Icons.Default.Close, "Entfernen")
                                }
                            }
                            // Vorschau der enthaltenen Werte
                            Text(
                                text = group.values.joinToString(" | ") { "${it.name}: ${it.value}" },
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.outline
                            )
                        }
                    }
                }
            }
        }
    }

    // --- DATEPICKER DIALOG ---
    if (showMeasurementDatePickerDialog) {
        // Tapping outside the dialog or pressing Abbrechen only closes it, leaving the selected
        // chips untouched in the view model.
        DatePickerDialog(
            onDismissRequest = { showMeasurementDatePickerDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    measurementDatePickerState.selectedDateMillis?.let {
                        // Turns the picked epoch milliseconds, midnight UTC of the picked day, into
                        // that calendar day. If no day is picked, the let block is skipped, nothing
                        // is assigned, and the dialog still closes.
                        val date = Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate()
                        // Converting with UTC keeps the picked day: in a zone five hours behind
                        // UTC, midnight UTC would read as the evening of the day before.
                        viewModel.assignDateToSelected(date)
                    }
                    showMeasurementDatePickerDialog = false
                }) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { showMeasurementDatePickerDialog = false }) { Text("Abbrechen") }
            }
        ) { DatePicker(measurementDatePickerState) }
    }
}

/**
 * Shows one candidate as a tappable card with a checkbox. Tapping the card or the checkbox calls
 * the same onToggle, so either one flips the selection once. The selected flag comes from the
 * caller and only changes the container colour and the checkbox.
 */
@Composable
internal fun ImportCandidateRow(
    candidate: ImportCandidate,
    selected: Boolean,
    onToggle: () -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onToggle() },
        colors = CardDefaults.cardColors(
            containerColor = if (selected)
                MaterialTheme.colorScheme.primaryContainer
            else
                MaterialTheme.colorScheme.surface
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // onCheckedChange ignores the boolean it is given and calls onToggle, so the new state
            // is always decided by the caller.
            Checkbox(
                checked = selected,
                onCheckedChange = { onToggle() }
            )
            Spacer(modifier = Modifier.width(12.dp))
            Column {
                Text(
                    text = candidate.name,
                    style = MaterialTheme.typography.titleMedium
                )
                // A null unit becomes an empty string after a space; for a value printed as 5.2
                // and no unit the text is "5.2 " with a trailing space.
                val valueText = "${candidate.value} ${candidate.unit ?: ""}"
                Text(
                    text = valueText,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}
