/*
 * Shows the lab values of the active profile as a matrix table, with a card that names the profile
 * and offers a switch, and a button that opens a chooser for adding values. Values arrive as a
 * flow from the view model and are collected into Compose state. Taps and long presses in the
 * table either go straight to the caller's callbacks or set local flags that open the bottom sheet
 * or the delete dialog. Navigation is left to the caller; the screen itself only changes stored
 * data by deleting a value, through a delete action built with the DAO and the screen's state
 * holders.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.mylabtracker.data.values.LabValueDatabase
import com.example.mylabtracker.data.values.rememberLabValueViewModel
import com.example.mylabtracker.ui.profile.ProfileManager
import com.example.mylabtracker.ui.theme.MyLabPurple
import kotlinx.coroutines.launch

/**
 * Screen-level composable whose callbacks let the caller handle navigation: adding, scanning,
 * switching profile, editing a value by its id, or opening a parameter by its name.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ValuesTableScreen(
    onAddManualClick: () -> Unit,
    onScanClick: () -> Unit,
    onPdfImportClick: () -> Unit,
    onProfileSwitchClick: () -> Unit = {},
    onEditValueClick: (Long) -> Unit = {},
    onParameterClick: (String) -> Unit = {}
) {
    // The context is needed only to obtain the database; because it is wrapped in remember, the
    // lookup and the DAO creation run once and are not repeated on each recomposition.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val database = remember { LabValueDatabase.getDatabase(context) }
    val dao = remember { database.labValueDao() }
    val viewModel = rememberLabValueViewModel()

    // Hole Werte für aktuelles Profil
    val valuesState = viewModel.valuesForActiveProfile.collectAsState(initial = emptyList())
    // The delegate and the holder refer to the same state; the holder is kept as a named value
    // because it is passed to the delete action further down.
    val values by valuesState
    // A null active profile is allowed and shows the fallback text "Kein Profil" in the header
    // card.
    val activeProfile by ProfileManager.activeProfile.collectAsState()

    // The selected id and the dialog flag are kept as MutableState holders as well as delegated
    // vars, because ValuesTableScreenDeleteAction receives the holders themselves; the vars read
    // and write the same state.
    val selectedValueState = remember { mutableStateOf<Long?>(null) }
    var selectedValue by selectedValueState
    val showDeleteDialogState = remember { mutableStateOf(false) }
    var showDeleteDialog by showDeleteDialogState
    // Only this composable uses the chooser flag, so a delegated var is enough and no holder is
    // kept.
    var showAddChooser by remember { mutableStateOf(false) }

    // The floating button does not start an add flow itself; it only sets the chooser flag, and
    // the sheet further down shows the options.
    Scaffold(
        floatingActionButton = {
            FloatingActionButton(
                onClick = { 
                    // Zeige Auswahl-Dialog
                    showAddChooser = true
                },
                containerColor = MyLabPurple
            ) {
                Icon(Icons.Default.Add, contentDescription = "Wert hinzufügen")
            }
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // Top Bar mit Profil-Info
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer
                )
            ) {
                // SpaceBetween places the profile text at the start and the switch button at the
                // end of the card.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column {
                        Text(
                            text = "Aktives Profil:",
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onPrimaryContainer
                        )
                        Text(
                            text = activeProfile?.name ?: "Kein Profil",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold,
                            color = MaterialTheme.colorScheme.onPrimaryContainer
                        )
                    }

                    // The screen does not switch profiles itself; the caller handles it, and the
                    // header updates through the collected activeProfile state.
                    OutlinedButton(
                        onClick = onProfileSwitchClick,
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = MaterialTheme.colorScheme.onPrimaryContainer
                        )
                    ) {
                        Icon(Icons.Filled.SwapHoriz, contentDescription = "Profil wechseln")
                        Spacer(Modifier.width(4.dp))
                        Text("Wechseln")
                    }
                }
            }

            // Tabelle - mit leerem Zustand wenn keine Werte da sind
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f),
                contentAlignment = Alignment.TopCenter
            ) {
                // The target state is a Boolean, so the fade runs only when the list changes
                // between empty and non-empty. For example, the list starts as emptyList, so the
                // first non-empty emission fades from the empty message to the table, while adding
                // a second value keeps the target false and causes no fade.
                AnimatedContent(
                    targetState = values.isEmpty(),
                    transitionSpec = { fadeIn() togetherWith fadeOut() },
                    label = "values_content"
                ) { isEmpty ->
                    if (isEmpty) {
                        // Leerer Zustand
                        EmptyStateMessage()
                    } else {
                        // A tap on a value edits it. A long press does not remove the row: it stores
                        // the id and opens the confirmation dialog.
                        LabValuesMatrixTable(
                            values = values,
                            onValueClick = onEditValueClick,
                            onParameterClick = onParameterClick,
                            onValueLongClick = { id ->
                                selectedValue = id
                                showDeleteDialog = true
                            }
                        )
                    }
                }
            }
        }
    }

    // Auswahl-Bottom-Sheet für Wert erfassen
    if (showAddChooser) {
        // Swiping the sheet away or tapping outside it only clears the flag, and no callback is
        // called.
        ModalBottomSheet(
            onDismissRequest = { showAddChooser = false }
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Each option below clears showAddChooser before calling its callback, so the
                // sheet does not stay open after a choice has been made.
                Text(
                    text = "Wert erfassen",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold
                )

                // Manuelle Eingabe
                Button(
                    onClick = { showAddChooser = false; onAddManualClick() },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The icon has no content description because the bold label next to it
                    // already names the action.
                    Icon(Icons.Default.Edit, contentDescription = null)
                    Spacer(Modifier.width(12.dp))
                    Column(horizontalAlignment = Alignment.Start) {
                        Text("Manuelle Eingabe", fontWeight = FontWeight.Bold)
                        Text(
                            "Wert manuell eingeben und speichern",
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }

                // Scannen
                Button(
                    onClick = { showAddChooser = false; onScanClick() },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Like the manual option, this one only closes the sheet and hands control to
                    // the caller through onScanClick.
                    Icon(Icons.Default.QrCode2, contentDescription = null)
                    Spacer(Modifier.width(12.dp))
                    Column(horizontalAlignment = Alignment.Start) {
                        Text("Scannen", fontWeight = FontWeight.Bold)
                        Text(
                            "Foto aufnehmen oder PDF importieren",
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }


            }
        }
    }

    // Lösch-Dialog
    if (showDeleteDialog && selectedValue != null) {
        // The dialog shows only when the flag is set and an id is stored. Dismissing it and
        // pressing cancel both clear the flag and the id, so the next long press starts with fresh
        // state.
        AlertDialog(
            onDismissRequest = {
                showDeleteDialog = false
                selectedValue = null
            },
            confirmButton = {
                Button(
                    // The row is looked up by id when the delete runs; if it is no longer there,
                    // nothing is deleted, but the dialog still closes once the call returns.
                    onClick = ValuesTableScreenDeleteAction(scope, selectedValueState, valuesState, dao, showDeleteDialogState),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.error
                    )
                ) {
                    // The confirm button takes the error color so that deletion stands out from
                    // the text-only cancel button.
                    Text("Löschen")
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false; selectedValue = null }) {
                    Text("Abbrechen")
                }
            },
            title = { Text("Wert löschen") },
            text = { Text("Möchtest du diesen Wert wirklich löschen?") }
        )
    }
}

/**
 * Shown by the AnimatedContent above whenever the values list of the active profile is empty; it
 * has no inputs and no callbacks.
 */
@Composable
private fun EmptyStateMessage() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(48.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The emoji is set in the display style so that it works as a large icon above the
        // headline.
        Text(
            text = "📋",
            style = MaterialTheme.typography.displayLarge
        )
        // The larger spacer sets the icon apart from the headline, and the smaller 8.dp spacer
        // below keeps the headline close to its hint.
        Spacer(Modifier.height(24.dp))
        Text(
            text = "Noch keine Laborwerte",
            style = MaterialTheme.typography.titleLarge
        )
        Spacer(Modifier.height(8.dp))
        // The hint refers to the floating add button, which stays visible on top of this message.
        Text(
            text = "Tippe auf + um deinen ersten Wert hinzuzufügen"
        )
    }
}
