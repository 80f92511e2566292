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
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Screen to display reference ranges for all available lab parameters
 * and to edit the reference ranges of a selected lab parameter.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReferenceRangesScreen(onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    // Database access
    val database = remember { LabValueDatabase.getDatabase(context) }
    // Remembered so the DAO is fetched once per composition, not on every recomposition.
    val labParameterDao = remember { database.labParameterDao() }

    // Active profile (if any)
    val activeProfile by ProfileManager.activeProfile.collectAsState()

    // UI state
    var parameters by remember { mutableStateOf<List<ParameterInfo>>(emptyList()) }
    // The raw parameters are kept next to the display list so a tapped card can be mapped back to
    // its LabParameter and its reference ranges.
    var allParameters by remember { mutableStateOf<List<LabParameter>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }

    // Gender selection - default to MALE
    var selectedGender by remember { mutableStateOf(Gender.MALE) }

    // State for the range editing bottom sheet
    var showSheet by remember { mutableStateOf(false) }
    // Together with showSheet, this decides whether the bottom sheet is shown, and the sheet
    // renders only while it is non-null.
    var selectedParameter by remember { mutableStateOf<LabParameter?>(null) }
    // Working copy of the ranges being edited. It is an immutable list that is replaced on each
    // edit, so holding a reference to it captures a stable snapshot.
    var editableRanges by remember { mutableStateOf<List<ReferenceRange>>(emptyList()) }

    // Map to ParameterInfo objects using the gender- and age-specific range, sorted by name
    fun buildParameterInfos(list: List<LabParameter>, gender: Gender, age: Int): List<ParameterInfo> =
        list.map { param ->
            val range = ReferenceRangeHelper.findApplicableRange(param, gender, age)
            // name_de is used as the display name and is also the key that maps a tapped card back
            // to its parameter.
            ParameterInfo(
                name = param.name_de,
                category = param.category,
                unit = param.unit,
                specimen = param.specimen,
                referenceRange = ReferenceRangeHelper.formatRange(range)
            )
        }.sortedBy { it.name }

    // Load parameters from database and rebuild the displayed list
    fun reload() {
        // Runs in the composition-bound scope, so a load still running is cancelled when the
        // screen leaves composition.
        coroutineScope.launch {
            isLoading = true
            try {
                // first() takes a single snapshot of the flow, so later database changes appear
                // only after the next reload().
                val params = labParameterDao.getAllParameters().first()
                allParameters = params

                // Calculate age only if profile exists
                val age = activeProfile?.let { ReferenceRangeHelper.calculateAge(it.birthYear) } ?: 30

                // Without an active profile, age falls back to 30 and gender stays at the default
                // MALE, because the gender chips are hidden then.
                parameters = buildParameterInfos(params, selectedGender, age)
            } catch (e: Exception) {
                // On any failure both lists are cleared, so the empty state is shown rather than
                // data from an earlier load.
                allParameters = emptyList()
                parameters = emptyList()
            } finally {
                // Runs on success and failure alike, so the loading indicator never stays up after
                // a failed load.
                isLoading = false
            }
        }
    }

    // Reload whenever the selected gender or the active profile changes
    LaunchedEffect(selectedGender, activeProfile) {
        // reload() launches in the screen's coroutine scope, not in this effect's scope, so an
        // earlier reload is not cancelled when the gender or profile changes again. Two loads can
        // overlap, and whichever finishes last sets the list.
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
                }
            }

            // Gender selection chips
            if (activeProfile != null) {
                // The chips are shown only with an active profile. Changing the selection triggers
                // a reload through the LaunchedEffect keys.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    FilterChip(
                        selected = selectedGender == Gender.MALE,
                        onClick = { selectedGender = Gender.MALE },
                        label = { 
                        },
                        modifier = Modifier.weight(1f)
                    )
                    FilterChip(
                        selected = selectedGender == Gender.FEMALE,
                        onClick = { selectedGender = Gender.FEMALE },
                        label = { 
                        },
                        modifier = Modifier.weight(1f)
                    )
                }
                // The age shown uses the same calculateAge call as reload(), so it matches the age
                // used to pick ranges.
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
                    }
                }
            } else {
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Items have no key, so they are identified by position in the sorted list.
                    items(parameters) { param ->
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            onClick = {
                                val lp = allParameters.find { it.name_de == param.name }
                                if (lp != null) {
                                    // Tapping a card finds its parameter again by German name, so
                                    // if two parameters share a name_de, the first one in
                                    // allParameters is always opened. The sheet edits a working
                                    // copy that starts from the stored ranges and reaches the
                                    // database only through the save button.
                                    selectedParameter = lp
                                    editableRanges = lp.referenceRanges
                                    showSheet = true
                                }
                            }
                        ) {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(16.dp),
                                verticalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                            }
                        }
                    }
                }
            }
        }
    }

    // Bottom sheet for editing ranges of a single parameter
    if (showSheet && selectedParameter != null) {
        // Local copy for easier rendering
        val param = selectedParameter!!

        // Dismissing discards the working copy. Nothing is written to the database on this path.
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
                    }
                } else {
                    // This list scrolls inside the bottom sheet and holds one editor block per
                    // stored range.
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Items are addressed by position, and every edit replaces the whole list
                        // with a modified copy so the state change triggers recomposition.
                        // Positions stay valid only because ranges are never added or removed
                        // here.
                        items(editableRanges.indices.toList()) { pos ->
                            val editedRange = editableRanges[pos]

                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // Gender selection (Male / Female / Unisex)
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    // For simplicity: toggle buttons to select gender
                                    FilterChip(
                                        selected = editedRange.gender == "male",
                                        onClick = {
                                            val newGender = if (editedRange.gender == "male") null else "male"
                                            editableRanges = editableRanges.toMutableList().apply {
                                                set(pos, editedRange.copy(gender = newGender))
                                            }
                                        },
                                        label = { },
                                        modifier = Modifier.weight(1f)
                                    )
                                    FilterChip(
                                        selected = editedRange.gender == "female",
                                        onClick = {
                                            val newGender = if (editedRange.gender == "female") null else "female"
                                            editableRanges = editableRanges.toMutableList().apply {
                                                set(pos, editedRange.copy(gender = newGender))
                                            }
                                        },
                                        label = { },
                                        modifier = Modifier.weight(1f)
                                    )
                                    // Unlike the male and female chips, this one never toggles
                                    // off: tapping it always sets gender to null, which marks the
                                    // range as unisex.
                                    FilterChip(
                                        selected = editedRange.gender == null,
                                        onClick = {
                                            val newGender = if (editedRange.gender == null) null else null
                                            editableRanges = editableRanges.toMutableList().apply {
                                                set(pos, editedRange.copy(gender = newGender))
                                            }
                                        },
                                        label = { },
                                        modifier = Modifier.weight(1f)
                                    )
                                }

                                // Input fields: minAge and maxAge
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    // Non-digits are stripped before parsing, so "4a5" becomes 45.
                                    // Empty input, or a number too large for Int, becomes 0, and
                                    // because the field shows the stored value, clearing it shows
                                    // "0" at once.
                                    OutlinedTextField(
                                        value = editedRange.minAge.toString(),
                                        onValueChange = { value ->
                                            val ageInt = value.filter { it.isDigit() }.toIntOrNull() ?: 0
                                            editableRanges = editableRanges.toMutableList().apply {
                                                set(pos, editedRange.copy(minAge = ageInt))
                                            }
                                        },
                                        label = { Text(text = "Min Alter") },
                                        modifier = Modifier.weight(1f),
                                        singleLine = true,
                                        keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number),
                                        keyboardActions = KeyboardActions(onDone = {})
                                    )
                                    // Same digit filtering as min age, but empty or unparsable
                                    // input becomes 120, so clearing the field shows "120" at
                                    // once.
                                    OutlinedTextField(
                                        value = editedRange.maxAge.toString(),
                                        onValueChange = { value ->
                                            val ageInt = value.filter { it.isDigit() }.toIntOrNull() ?: 120
                                            editableRanges = editableRanges.toMutableList().apply {
                                                set(pos, editedRange.copy(maxAge = ageInt))
                                            }
                                        },
                                        label = { Text(text = "Max Alter") },
                                        modifier = Modifier.weight(1f),
                                        singleLine = true,
                                        keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number),
                                        keyboardActions = KeyboardActions(onDone = {})
                                    )
                                }

                                // Input fields: low and high
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    // The field text is rebuilt from the stored Float on every
                                    // change. Text that doesn't parse, such as a lone "-", clears
                                    // the value to null and empties the field, and accepted input
                                    // is reformatted, so "2" shows as "2.0".
                                    OutlinedTextField(
                                        value = editedRange.low?.toString() ?: "",
                                        onValueChange = { value ->
                                            val lowFloat = value.toFloatOrNull()
                                            editableRanges = editableRanges.toMutableList().apply {
                                                set(pos, editedRange.copy(low = lowFloat))
                                            }
                                        },
                                        label = { },
                                        modifier = Modifier.weight(1f),
                                        singleLine = true,
                                        keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Decimal),
                                        keyboardActions = KeyboardActions(onDone = {}),
                                        trailingIcon = {
                                            if (editedRange.low == null) {
                                            }
                                        }
                                    )
                                    // Same parsing and reformatting rules as the low value:
                                    // unparsable text stores null.
                                    OutlinedTextField(
                                        value = editedRange.high?.toString() ?: "",
                                        onValueChange = { value ->
                                            val highFloat = value.toFloatOrNull()
                                            editableRanges = editableRanges.toMutableList().apply {
                                                set(pos, editedRange.copy(high = highFloat))
                                            }
                                        },
                                        label = { },
                                        modifier = Modifier.weight(1f),
                                        singleLine = true,
                                        keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Decimal),
                                        keyboardActions = KeyboardActions(onDone = {}),
                                        trailingIcon = {
                                            if (editedRange.high == null) {
                                            }
                                        }
                                    )
                                }

                                // Text field: single value reference (textValue)
                                OutlinedTextField(
                                    value = editedRange.textValue ?: "",
                                    onValueChange = { value ->
                                        val textValue = if (value.isBlank()) null else value
                                        editableRanges = editableRanges.toMutableList().apply {
                                            set(pos, editedRange.copy(textValue = textValue))
                                        }
                                    },
                                    label = { },
                                    placeholder = { Text(text = "negativ, nicht nachweisbar") },
                                    modifier = Modifier.fillMaxWidth(),
                                    singleLine = true,
                                    keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Text),
                                    keyboardActions = KeyboardActions(onDone = {})
                                )

                                // Text field: note
                                OutlinedTextField(
                                    value = editedRange.note ?: "",
                                    onValueChange = { value ->
                                        val note = if (value.isBlank()) null else value
                                        editableRanges = editableRanges.toMutableList().apply {
                                            set(pos, editedRange.copy(note = note))
                                        }
                                    },
                                    label = { },
                                    placeholder = { Text(text = "cutOff") },
                                    modifier = Modifier.fillMaxWidth(),
                                    singleLine = true,
                                    keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Text),
                                    keyboardActions = KeyboardActions(onDone = {})
                                )
                            }
                        }
                    }
                }

                // Save button
                Button(
                    onClick = {
                        // Local variables for use inside coroutines
                        val sheetParam = param
                        val updatedRanges = editableRanges
                        showSheet = false
                        coroutineScope.launch {
                            // Apply changes
                            labParameterDao.updateReferenceRanges(sheetParam.id, updatedRanges)

                            // Reached only after updateReferenceRanges returns. The sheet was
                            // already hidden before launch, and param and ranges were captured
                            // then, so the write uses exactly what was on screen when save was
                            // tapped.
                            selectedParameter = null
                            // Cleared so that reopening the sheet always starts from the
                            // parameter's stored ranges, not from stale edits.
                            editableRanges = emptyList()

                            // Reload the list
                            reload()
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = selectedParameter != null
                ) {
                }
            }
        }
    }
}
