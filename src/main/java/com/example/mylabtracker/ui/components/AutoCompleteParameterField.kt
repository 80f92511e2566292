/*
 * A text field for lab parameter names that suggests matching parameters from the local database
 * as the user types. The typed text is kept in local state, which the parent's value overwrites
 * whenever the two differ. Each change to that text restarts a delayed database search, and the
 * results fill a dropdown of up to six entries. Free typing reports an empty key with the raw
 * text. Picking an entry reports its code, name and default unit.
 */
package com.example.mylabtracker.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.mylabtracker.data.parameters.LabParameter
import com.example.mylabtracker.data.values.LabValueDatabase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

@Composable
fun AutoCompleteParameterField(
    value: String,
    onValueChange: (canonicalKey: String, displayName: String) -> Unit,
    label: String = "Laborparameter",
    onUnitSuggestion: (String) -> Unit = {},
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // The database handle is remembered, so getDatabase runs once for as long as this composable
    // stays in the composition, not on every recomposition.
    val db = remember { LabValueDatabase.getDatabase(context) }
    var text by remember { mutableStateOf(value) }
    var suggestions by remember { mutableStateOf<List<LabParameter>>(emptyList()) }
    var expanded by remember { mutableStateOf(false) }
    // The name last picked from the list, which must not open the list again.
    var picked by remember { mutableStateOf<String?>(null) }

    // Keeps local text in step with the parent, for example when the parent clears or preloads the
    // field; the check skips work when the parent is only echoing text it got from onValueChange.
    LaunchedEffect(value) {
        if (value != text) {
            text = value
        }
    }

    // A new text value cancels the running effect, so the 250 ms delay acts as a debounce: only
    // the last text typed within that window reaches the query.
    LaunchedEffect(text) {
        // One character or an empty field hides the list without querying, so "H" shows nothing
        // while "Hb" searches.
        if (text.length < 2) {
            suggestions = emptyList()
            expanded = false
            return@LaunchedEffect
        }

        // Debounce typing before querying the database
        delay(250)
        // The search runs on the IO dispatcher to keep database access off the main thread.
        // Results are reduced to one entry per code and cut to six.
        val matches = withContext(Dispatchers.IO) {
            val normalized = text.trim()
            // Matches on the German name or the code of the catalogue's parameters.
            db.labParameterDao().searchParameters(normalized)
                .distinctBy { it.code }
                .take(6)
        }

        suggestions = matches
        // Picking an entry sets text to its name, which reruns this effect; comparing with picked
        // keeps the list closed for that rerun.
        expanded = matches.isNotEmpty() && text != picked
    }

    Column(modifier = modifier) {
        OutlinedTextField(
            value = text,
            onValueChange = {
                text = it
                onValueChange("", it)
            },
            label = { Text(label) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )

        if (expanded) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 220.dp),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
            ) {
                Column {
                    suggestions.take(6).forEach { param ->
                        ListItem(
                            headlineContent = {
                                Text(
                                    text = param.name_de,
                                    style = MaterialTheme.typography.bodyMedium,
                                    fontWeight = FontWeight.SemiBold
                                )
                            },
                            supportingContent = {
                                val msg = if (param.unit.isBlank()) {
                                    // With a blank default unit, only the category is shown.
                                    param.category
                                } else {
                                    "Standardeinheit: ${param.unit}. ${param.category}"
                                }
                                Text(
                                    text = msg,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // The parent gets the code and name first, then the unit. The
                                    // local state changes that close the list follow after that.
                                    onValueChange(param.code, param.name_de)
                                    onUnitSuggestion(param.unit)
                                    picked = param.name_de
                                    text = param.name_de
                                    expanded = false
                                }
                        )
                        Divider()
                    }
                }
            }
        }
    }
}
