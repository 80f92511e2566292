/*
 * Shows the active profile's medications and medical events in two tabs, each list split into
 * current and ended entries. MedicationScreen collects both lists from the database DAOs for the
 * active profile id into local state and hands the list for the selected tab to MedicationList or
 * EventList. Those lists group entries by end date against today and render each one as a
 * clickable card that passes the entry's id to the navigation callbacks. The floating button picks
 * its add callback from the same tab index that picks the content.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.mylabtracker.data.medication.MedicalEvent
import com.example.mylabtracker.data.medication.Medication
import com.example.mylabtracker.data.values.LabValueDatabase
import com.example.mylabtracker.data.medication.toDisplayString
import com.example.mylabtracker.ui.profile.ProfileManager
import com.example.mylabtracker.ui.theme.MyLabPurple

import java.time.LocalDate
import java.time.format.DateTimeFormatter

// ============================================================================
// SCREEN (Hauptansicht mit Tabs)
// ============================================================================

/**
 * Scaffold mit Tab-Ansicht für Medikamente und Ereignisse.
 */
@Composable
fun MedicationScreen(
    database:               LabValueDatabase,
    profileManager:         ProfileManager,
    onNavigateToAddMedication: () -> Unit,
    onNavigateToEditMedication: (Long) -> Unit,
    onNavigateToAddEvent:   () -> Unit,
    onNavigateToEditEvent:  (Long) -> Unit,
    onNavigateBack:         () -> Unit
) {
    // The profile is collected as Compose state, so switching profiles recomposes the screen and
    // restarts both effects keyed on its id.
    val activeProfile by profileManager.activeProfile.collectAsState()
    val medicationDao = database.medicationDao()
    val eventDao = database.medicalEventDao()
    // Index 0 means medications and 1 means events. The FAB, the TabRow and the when block below
    // all read this value, so reordering the tabs means changing all three together.
    var selectedTab by remember { mutableStateOf(0) }
    val tabs = listOf("💊 Medikamente", "📋 Ereignisse")
    // Both lists start empty and are filled only by the effects below. Until the first emission,
    // or while no profile is active, the tabs show no entries.
    var medications by remember { mutableStateOf<List<Medication>>(emptyList()) }
    var events by remember { mutableStateOf<List<MedicalEvent>>(emptyList()) }
    // Formats dates as two-digit day, two-digit month and four-digit year, separated by dots. One
    // formatter is shared by every card on both tabs.
    val dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")
    val today = LocalDate.now()

    // When the profile id changes, the running collect is cancelled and a new one starts for the
    // new id. When the id is null the effect does nothing, so the lists keep whatever they last
    // held.
    LaunchedEffect(activeProfile?.id) {
        // collect returns only when the flow completes. The events flow therefore runs in its own
        // effect instead of following this call, where it might never be reached.
        activeProfile?.id?.let { profileId ->
            medicationDao.getAllForProfile(profileId).collect { medications = it }
        }
    }

    // Same pattern as above for events: it restarts per profile id and writes each emission into
    // the events state.
    LaunchedEffect(activeProfile?.id) {
        activeProfile?.id?.let { profileId ->
            eventDao.getAllForProfile(profileId).collect { events = it }
        }
    }

    Scaffold(
        floatingActionButton = {
            // FAB: je nach Tab neues Medikament oder neues Ereignis
            FloatingActionButton(
                onClick = {
                    if (selectedTab == 0) onNavigateToAddMedication() else onNavigateToAddEvent()
                },
                containerColor = MyLabPurple
            ) {
                Text("+", style = MaterialTheme.typography.headlineSmall)
            }
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // Profilkarte
            activeProfile?.let { profile ->
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.primaryContainer
                    )
                ) {
                    Text(text = profile.name, modifier = Modifier.padding(16.dp))
                }
            }

            // Tabs
            TabRow(
                selectedTabIndex = selectedTab,
                containerColor = MaterialTheme.colorScheme.primaryContainer
            ) {
                // Only the index is used; the label is read back through tabs[index], so the tab
                // count comes entirely from the tabs list.
                tabs.forEachIndexed { index, _ ->
                    Tab(
                        selected = selectedTab == index,
                        onClick  = { selectedTab = index },
                        text     = { Text(tabs[index]) }
                    )
                }
            }

            // Inhalt
            when (selectedTab) {
                0 -> MedicationList(
                    medications         = medications,
                    dateFormatter       = dateFormatter,
                    onMedicationClick   = onNavigateToEditMedication
                )
                1 -> EventList(
                    events              = events,
                    today               = today,
                    dateFormatter       = dateFormatter,
                    onEventClick        = onNavigateToEditEvent
                )
            }
        }
    }
}

// ============================================================================
// MEDIKAMENTEN-LISTE
// ============================================================================

@Composable
fun MedicationList(
    medications:       List<Medication>,
    dateFormatter:     DateTimeFormatter,
    onMedicationClick: (Long) -> Unit
) {
    // Read at each composition of this list. An end date equal to today still counts as current.
    val today = LocalDate.now()
    // A null end date means ongoing. An end date of today counts as current, and one of yesterday
    // counts as ended. The two filters are exact complements, so each medication lands in exactly
    // one group, keeping the DAO's order within it.
    val active = medications.filter { it.endDate == null || it.endDate >= today }
    val inactive = medications.filter { it.endDate != null && it.endDate < today }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // A heading appears only for a group that has entries. If both groups are empty, the
        // column renders nothing.
        if (active.isNotEmpty()) {
            item { Text("Aktuelle Medikamente", fontWeight = FontWeight.Bold) }
            // No key is given, so items are identified by their position in the group.
            items(active) { medication ->
                MedicationCard(
                    medication = medication,
                    dateFormatter = dateFormatter,
                    onClick = { onMedicationClick(medication.id) }
                )
            }
        }

        if (inactive.isNotEmpty()) {
            item { Text("Beendete Medikamente", fontWeight = FontWeight.Bold) }
            items(inactive) { medication ->
                MedicationCard(
                    medication = medication,
                    dateFormatter = dateFormatter,
                    onClick = { onMedicationClick(medication.id) }
                )
            }
        }
    }
}

@Composable
fun MedicationCard(
    medication:    Medication,
    dateFormatter: DateTimeFormatter,
    onClick:       () -> Unit
) {
    // The whole card is clickable. The id is captured by the caller's lambda, so the card itself
    // does not know it.
    Card(modifier = Modifier.fillMaxWidth().clickable { onClick() }) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = medication.name,
                fontWeight = FontWeight.Bold
            )
            // startDate is formatted directly, while the end date and notes lines appear only when
            // those values are non-null. A non-null but empty notes string still adds an empty
            // Text.
            Text(text = "📅 ${medication.startDate.format(dateFormatter)}")
            medication.endDate?.let {
                Text(text = "⏹ ${it.format(dateFormatter)}")
            }
            medication.notes?.let {
                Text(text = it, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

// ============================================================================
// EREIGNIS-LISTE
// ============================================================================

@Composable
fun EventList(
    events:        List<MedicalEvent>,
    today:         LocalDate,
    dateFormatter: DateTimeFormatter,
    onEventClick:  (Long) -> Unit
) {
    // Uses the same current-versus-ended rule as medications, but compares against the today value
    // passed in from MedicationScreen.
    val active   = events.filter { it.endDate == null || it.endDate >= today }
    val inactive = events.filter { it.endDate != null && it.endDate < today }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        if (active.isNotEmpty()) {
            item { Text("Aktuelle Ereignisse", fontWeight = FontWeight.Bold) }
            items(active) { event ->
                EventCard(
                    event = event,
                    dateFormatter = dateFormatter,
                    onClick = { onEventClick(event.id) }
                )
            }
        }

        // Ended events follow the current ones under their own heading, using the same rule as the
        // medication list.
        if (inactive.isNotEmpty()) {
            item { Text("Beendete Ereignisse", fontWeight = FontWeight.Bold) }
            items(inactive) { event ->
                EventCard(
                    event = event,
                    dateFormatter   = dateFormatter,
                    onClick = { onEventClick(event.id) }
                )
            }
        }
    }
}

@Composable
fun EventCard(
    event:         MedicalEvent,
    dateFormatter: DateTimeFormatter,
    onClick:       () -> Unit
) {
    Card(modifier = Modifier.fillMaxWidth().clickable { onClick() }) {
        Column(modifier = Modifier.padding(16.dp)) {
            // The heading comes from the event type's display string rather than a name field.
            Text(
                text = event.type.toDisplayString(),
                fontWeight = FontWeight.Bold
            )
            // Shows the event's single date field. An end date line is added only when the event
            // has one.
            Text(text = "📅 ${event.date.format(dateFormatter)}")
            event.endDate?.let {
                Text(text = "⏹ ${it.format(dateFormatter)}")
            }
            event.notes?.let {
                Text(text = it, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
