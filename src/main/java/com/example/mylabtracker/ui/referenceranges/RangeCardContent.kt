/*
 * Renders one reference range as a column with read-only lines for sex and age, followed by three
 * editable fields for the lower bound, upper bound and note. Each field shows the text of its
 * MutableState. On change, each field runs a remembered handler that stores the raw text and
 * rebuilds the entry at index in editableRanges from all three texts. The caller owns the three
 * text states, and all three handlers share them, which is why each handler reads the other two.
 */
package com.example.mylabtracker.ui.referenceranges

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.mylabtracker.data.parameters.ReferenceRange

/**
 * Karteninhalt eines Referenzbereichs: Geschlecht, Altersspanne und
 * editierbare Felder für untere Grenze, obere Grenze und Notiz.
 */
@Composable
internal fun ColumnScope.RangeCardContent(
    range: ReferenceRange,
    lowText: MutableState<String>,
    highText: MutableState<String>,
    index: Int,
    noteText: MutableState<String>,
    editableRanges: MutableState<List<ReferenceRange>>
) {
    Column(
        modifier = Modifier.padding(all = 12.dp),
        verticalArrangement = Arrangement.spacedBy(space = 8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = "Geschlecht: " + range.sex, style = MaterialTheme.typography.bodySmall)
        val ageMin = range.age_min_years
        val ageMax = range.age_max_years
        // A missing age limit shows as "?"; for example, a null age_min_years and an age_max_years
        // of 18 give "Alter: ? – 18 Jahre".
        Text(
            text = "Alter: " + (ageMin ?: "?") + " – " + (ageMax ?: "?") + " Jahre",
            style = MaterialTheme.typography.bodySmall
        )
        // remember rebuilds the handler only when one of its listed keys changes, so the
        // recompositions caused by typing reuse the same handler instance.
        OutlinedTextField(
            value = lowText.value,
            onValueChange = remember(lowText, highText, index, noteText) {
                LowValueChangeHandler(
                    lowText = lowText,
                    highText = highText,
                    editableRanges = editableRanges,
                    index = index,
                    noteText = noteText
                )
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Untere Grenze") },
            singleLine = true
        )
        OutlinedTextField(
            value = highText.value,
            onValueChange = remember(highText, lowText, index, noteText) {
                HighValueChangeHandler(
                    highText = highText,
                    lowText = lowText,
                    editableRanges = editableRanges,
                    index = index,
                    noteText = noteText
                )
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Obere Grenze") },
            singleLine = true
        )
        // The note field is not single-line, so it can wrap and take line breaks, and each edit
        // re-parses both bounds as the bound fields do.
        OutlinedTextField(
            value = noteText.value,
            onValueChange = remember(noteText, lowText, highText, index) {
                NoteChangeHandler(
                    noteText = noteText,
                    lowText = lowText,
                    highText = highText,
                    editableRanges = editableRanges,
                    index = index
                )
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Notiz") },
            singleLine = false
        )
    }
}
