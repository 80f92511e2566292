package com.example.mylabtracker.ui.referenceranges

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.mylabtracker.data.parameters.ReferenceRange

/**
 * Emits one card per reference range into a lazy list. Every edit or delete builds a new list and
 * writes it back to editableRangesDelegate, so the stored list is never changed in place.
 */
internal class ReferenceRangesListContent(
    private val editableRangesDelegate: MutableState<List<ReferenceRange>>
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        // Items are identified by their position in this list, so rangeIndex in the callbacks
        // below always refers to the slot at composition time.
        val editableRanges = referenceRangesScreenLambda22(editableRangesDelegate)
        lazyColumn.itemsIndexed(editableRanges) { rangeIndex, range ->
            // Text buffers are recreated whenever the range item changes.
            val lowString = remember(range) { mutableStateOf(range.low?.toString() ?: "") }
            val highString = remember(range) { mutableStateOf(range.high?.toString() ?: "") }
            val noteString = remember(range) { mutableStateOf(range.note) }
            Card {
                Column(modifier = Modifier.padding(16.dp).fillMaxWidth()) {
                    HorizontalDivider()
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(text = range.gender.name, style = MaterialTheme.typography.titleSmall)
                        IconButton(
                            onClick = {
                                val newEditableRanges = editableRangesDelegate.value.toMutableList()
                                newEditableRanges.removeAt(rangeIndex)
                                editableRangesDelegate.value = newEditableRanges
                            },
                            colors =
                                IconButtonDefaults.iconButtonColors(
                                    contentColor = MaterialTheme.colorScheme.error
                                )
                        ) {
                            Icon(Icons.Filled.Delete, contentDescription = "Delete Range")
                        }
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The text buffer keeps exactly what was typed, while the range gets the
                        // parsed value. Empty or unparseable text such as "" or "abc" stores null
                        // as the low bound.
                        OutlinedTextField(
                            value = readLowText(lowString),
                            onValueChange = { newLow ->
                                writeLowText(lowString, newLow)
                                val currentEditableRanges = editableRangesDelegate.value.toMutableList()
                                currentEditableRanges[rangeIndex] = currentEditableRanges[rangeIndex].copy(low = newLow.toDoubleOrNull())
                                editableRangesDelegate.value = currentEditableRanges
                            },
                            label = { Text("Low") },
                            modifier = Modifier.weight(1f),
                            singleLine = true
                        )
                        OutlinedTextField(
                            value = readHighText(highString),
                            onValueChange = { newHigh ->
                                writeHighText(highString, newHigh)
                                val currentEditableRanges = editableRangesDelegate.value.toMutableList()
                                currentEditableRanges[rangeIndex] = currentEditableRanges[rangeIndex].copy(high = newHigh.toDoubleOrNull())
                                editableRangesDelegate.value = currentEditableRanges
                            },
                            label = { Text("High") },
                            modifier = Modifier.weight(1f),
                            singleLine = true
                        )
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    // The note is stored verbatim, with no parsing, so an empty field stores an
                    // empty string.
                    OutlinedTextField(
                        value = readNoteText(noteString),
                        onValueChange = { newNote ->
                            writeNoteText(noteString, newNote)
                            val currentEditableRanges = editableRangesDelegate.value.toMutableList()
                            currentEditableRanges[rangeIndex] = currentEditableRanges[rangeIndex].copy(note = newNote)
                            editableRangesDelegate.value = currentEditableRanges
                        },
                        label = { Text("Note (Optional)") },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }
    }
}

/**
 * These accessors only read or write the state value and add no checks.
 */
private fun readLowText(field: MutableState<String>): String {
    return field.value
}

private fun writeLowText(field: MutableState<String>, set: String) {
    field.value = set
}

private fun readHighText(field: MutableState<String>): String {
    return field.value
}

private fun writeHighText(field: MutableState<String>, set: String) {
    field.value = set
}

private fun readNoteText(field: MutableState<String>): String {
    return field.value
}

private fun writeNoteText(field: MutableState<String>, set: String) {
    field.value = set
}
