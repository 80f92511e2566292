/*
 * Shows every lab parameter with the reference range that applies to the chosen sex and age, and
 * lets the user edit one parameter's ranges in a bottom sheet. The screen keeps its UI state in
 * remembered MutableState holders. It passes the holder objects, not their values, to
 * reloadReferenceRanges, ParameterItemsContent, ReferenceRangesListContent and
 * ReferenceRangesSaveAction, so those helpers read and write the same state the screen renders. A
 * load takes one snapshot of the parameter table, stores the raw parameters and derives a sorted
 * display list through buildParameterInfos. A change of sex or active profile starts a new load,
 * and a newly loaded parameter list can open the editor for the parameter named by
 * initialParameterName.
 */
package com.example.mylabtracker.ui.referenceranges

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.mylabtracker.data.parameters.LabParameter
import com.example.mylabtracker.data.parameters.ReferenceRange
import com.example.mylabtracker.data.parameters.ReferenceRangeHelper
import com.example.mylabtracker.data.values.LabValueDatabase
import com.example.mylabtracker.ui.profile.Gender
import com.example.mylabtracker.ui.profile.ProfileManager
import com.example.mylabtracker.data.parameters.LabParameterDao
import com.example.mylabtracker.ui.profile.Profile
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.OutlinedButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Screen to display reference ranges for all available lab parameters
 * and to edit the reference ranges of a selected lab parameter.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReferenceRangesScreen(onNavigateBack: () -> Unit, initialParameterName: String? = null) {
    val context = LocalContext.current
    // The scope belongs to this composition, so coroutines launched by reload and by the save
    // action are cancelled when the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // Database access
    val database = remember { LabValueDatabase.getDatabase(context) }
    // Database and DAO are remembered so that recomposition does not fetch them again.
    val labParameterDao = remember { database.labParameterDao() }

    // Active profile (if any)
    val activeProfileState = ProfileManager.activeProfile.collectAsState()
    // The State object itself is kept because reloadReferenceRanges reads the profile through it
    // when its coroutine runs. It therefore sees the value current at that moment, not one
    // captured at launch.
    val activeProfile by activeProfileState

    // UI state
    val parametersState = remember { mutableStateOf<List<ParameterInfo>>(emptyList()) }
    // parameters holds display rows already resolved for one sex and age. allParameters holds the
    // raw parameters with all their ranges, and the initial-parameter lookup searches that list.
    val parameters by parametersState
    val allParametersState = remember { mutableStateOf<List<LabParameter>>(emptyList()) }
    val allParameters by allParametersState
    // Starts true so the first frame shows the progress indicator before the first load has
    // finished.
    val isLoadingState = remember { mutableStateOf(true) }
    val isLoading by isLoadingState

    // Gender selection - default to MALE
    val selectedGenderState = remember { mutableStateOf(Gender.MALE) }
    // Without an active profile the chips are hidden, so the list is built for MALE and the
    // fallback age of 30 used in reloadReferenceRanges.
    var selectedGender by selectedGenderState

    // State for the range editing bottom sheet
    val showSheetState = remember { mutableStateOf(false) }
    var showSheet by showSheetState
    // selectedParameter and editableRanges together describe the open sheet: the parameter being
    // edited and the range list being edited, which starts as that parameter's reference_ranges.
    val selectedParameterState = remember { mutableStateOf<LabParameter?>(null) }
    var selectedParameter by selectedParameterState
    val editableRangesState = remember { mutableStateOf<List<ReferenceRange>>(emptyList()) }
    var editableRanges by editableRangesState

    // Load parameters from database and rebuild the displayed list
    fun reload() = reloadReferenceRanges(
        coroutineScope, labParameterDao, isLoadingState, allParametersState, activeProfileState,
        selectedGenderState, parametersState
    )

    // A parameter named by the route opens its editor once the list has loaded.
    LaunchedEffect(allParameters) {
        // On the first run allParameters is still empty, so nothing is found; the effect runs
        // again when a load replaces the list. A match on either name_de or code is accepted, so a
        // route value equal to a parameter's code opens that parameter.
        val lp = allParameters.find { it.name_de == initialParameterName || it.code == initialParameterName }
        // The editor opens only when nothing is selected, so a later reload does not replace a
        // parameter the user is already editing.
        if (lp != null && selectedParameter == null) {
            selectedParameter = lp
            editableRanges = lp.reference_ranges
            showSheet = true
        }
    }

    // Reload whenever the selected gender or the active profile changes
    LaunchedEffect(selectedGender, activeProfile) {
        // The effect also runs on first composition, which performs the initial load. Each later
        // change of either key launches another load.
        reload()
    }

    Scaffold { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Header card
            Card(
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer
                )
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text("Referenzbereiche", style = MaterialTheme.typography.titleLarge)
                    Text("Normwerte je Parameter für Geschlecht und Alter; antippen zum Bearbeiten.")
                }
            }

            // Gender selection chips
            if (activeProfile != null) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Tapping a chip only changes selectedGender; the LaunchedEffect keyed on it
                    // performs the reload.
                    FilterChip(
                        selected = selectedGender == Gender.MALE,
                        onClick = { selectedGender = Gender.MALE },
                        label = { Text("Männlich") },
                        modifier = Modifier.weight(1f)
                    )
                    FilterChip(
                        selected = selectedGender == Gender.FEMALE,
                        onClick = { selectedGender = Gender.FEMALE },
                        label = { Text("Weiblich") },
                        modifier = Modifier.weight(1f)
                    )
                }
                // The label uses the same age calculation as reloadReferenceRanges, so the shown
                // age matches the ranges listed below.
                activeProfile?.let { profile ->
                    Text(
                        text = "Alter: ${ReferenceRangeHelper.calculateAge(profile.birthYear)} Jahre",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            // Parameter list
            if (isLoading) {
                // Loading indicator
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            } else if (parameters.isEmpty()) {
                // Empty state
                Card(
                    modifier = Modifier.fillMaxWidth().weight(1f)
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(32.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // This state also appears after a failed load, because
                        // reloadReferenceRanges empties both lists on any exception.
                        Text("Keine Parameter vorhanden")
                    }
                }
            } else {
                // Row content comes from ParameterItemsContent, which receives the selection,
                // editable-range and sheet states alongside the two parameter lists.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    content = ParameterItemsContent(
                        parametersState, allParametersState, selectedParameterState, editableRangesState, showSheetState
                    )
                )
            }
        }
    }

    // Bottom sheet for editing ranges of a single parameter
    if (showSheet && selectedParameter != null) {
        // Local copy for easier rendering
        val param = selectedParameter!!

        // Dismissing clears all three sheet states, so the next opening starts without leftover
        // ranges or selection.
        ModalBottomSheet(
            onDismissRequest = {
                showSheet = false
                selectedParameter = null
                editableRanges = emptyList()
            }
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Header: Name
                Text(
                    text = param.name_de,
                    style = MaterialTheme.typography.titleLarge
                )

                // Section title
                Text(
                    text = "Referenzbereiche bearbeiten",
                    style = MaterialTheme.typography.titleMedium
                )

                // List of ranges: one card per reference range
                if (editableRanges.isEmpty()) {
                    // Hint when no ranges exist
                    Card {
                        Text("Keine Referenzbereiche hinterlegt", modifier = Modifier.padding(16.dp))
                    }
                } else {
                    // Every edit or removal replaces the whole list with a modified copy, so the
                    // state change triggers recomposition.
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        content = ReferenceRangesListContent(editableRangesState)
                    )
                }

                // Appends a range whose first field is "all" and whose other four fields are null.
                // Because this builds a new list instance, the range list above recomposes with an
                // extra card.
                OutlinedButton(
                    onClick = { editableRanges = editableRanges + ReferenceRange("all", null, null, null, null) },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Bereich hinzufügen")
                }

                // Save button: writes the parameter with its edited ranges, then reloads the list
                Button(
                    onClick = ReferenceRangesSaveAction(
                        coroutineScope, labParameterDao, param, editableRangesState, showSheetState,
                        selectedParameterState, isLoadingState, allParametersState, activeProfileState,
                        selectedGenderState, parametersState
                    ),
                    modifier = Modifier.fillMaxWidth(),
                    enabled = selectedParameter != null
                ) {
                    // The click handler is built from param and the same state holders that the
                    // screen and reloadReferenceRanges use.
                    Text("Speichern")
                }
            }
        }
    }
}

// Map to ParameterInfo objects using the gender- and age-specific range, sorted by name
private fun buildParameterInfos(list: List<LabParameter>, gender: Gender, age: Int): List<ParameterInfo> =
    list.map { param ->
        val range = ReferenceRangeHelper.findApplicableRange(param, gender, age)
        // Produces one row per parameter, with referenceText formatted from whatever range
        // findApplicableRange picks for the given gender and age. Rows are then sorted by name
        // string ascending, for example "Zink", "Eisen", "Ferritin" become Eisen, Ferritin, Zink.
        ParameterInfo(
            name = param.name_de,
            category = param.category,
            unit = param.unit,
            specimen = param.specimen,
            referenceText = ReferenceRangeHelper.formatRange(range)
        )
    }.sortedBy { it.name }


/** Loads the parameters and rebuilds the displayed list for the chosen sex and the profile's age. */
internal fun reloadReferenceRanges(
    coroutineScope: CoroutineScope,
    labParameterDao: LabParameterDao,
    isLoadingState: MutableState<Boolean>,
    allParametersState: MutableState<List<LabParameter>>,
    activeProfileState: State<Profile?>,
    selectedGenderState: MutableState<Gender>,
    parametersState: MutableState<List<ParameterInfo>>
) {
    // Property delegates read and write the holders' values at each access, so assignments inside
    // the coroutine update the screen's state directly.
    var isLoading by isLoadingState
    var allParameters by allParametersState
    val activeProfile by activeProfileState
    val selectedGender by selectedGenderState
    var parameters by parametersState
    // Each call launches its own coroutine in the given scope. The loading flag stays true until
    // the finally block.
    coroutineScope.launch {
        isLoading = true
        try {
            // first() takes a single emission of the DAO flow and stops collecting, so later
            // database changes appear only after another reload.
            val params = labParameterDao.getAllParameters().first()
            // Assigning a new list here re-triggers the screen's LaunchedEffect keyed on
            // allParameters.
            allParameters = params

            // Calculate age only if profile exists
            val age = activeProfile?.let { ReferenceRangeHelper.calculateAge(it.birthYear) } ?: 30

            // Age is the profile's calculated age, or 30 without a profile. For example, with no
            // profile and MALE, every row shows the range found for MALE at age 30.
            parameters = buildParameterInfos(params, selectedGender, age)
        } catch (e: Exception) {
            // Any exception clears both lists, so the screen shows the empty state instead of
            // stale rows.
            allParameters = emptyList()
            parameters = emptyList()
        } finally {
            // Clears the loading flag on both success and failure.
            isLoading = false
        }
    }
}
