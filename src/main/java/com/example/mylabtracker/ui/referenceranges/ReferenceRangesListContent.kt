/*
 * Renders the editable reference ranges of one parameter as cards inside a lazy list. The class is
 * handed to a list as its content lambda, so each composition reads the shared state holding the
 * range list and emits one card per entry. Each card shows the range's sex with a delete button
 * and hands its bounds and note to RangeCardContent, which writes edits back to the same state.
 * Row text buffers are keyed to both index and list length, which ties them to the list's shape.
 */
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
 * writes it back to editableRangesState, so the stored list is never changed in place.
 */
internal class ReferenceRangesListContent(
    private val editableRangesState: MutableState<List<ReferenceRange>>
) : Function1<LazyListScope, Unit> {
    /**
     * Reads the list once per composition, so every card built in this pass sees the same snapshot
     * and its own index into it.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        val editableRanges = editableRangesState.value
        // Items are tracked by position rather than by a stable key, so rangeIndex is the only
        // link from a card back to its entry in the state list.
        lazyColumn.itemsIndexed(editableRanges) { rangeIndex, range ->
            // Text buffers are recreated when a row is added or removed, not on each keystroke, so
            // partial input such as "4," stays as typed.
            val lowString = remember(rangeIndex, editableRanges.size) { mutableStateOf(range.low?.toString() ?: "") }
            val highString = remember(rangeIndex, editableRanges.size) { mutableStateOf(range.high?.toString() ?: "") }
            val noteString = remember(rangeIndex, editableRanges.size) { mutableStateOf(range.note) }
            Card {
                Column(modifier = Modifier.padding(16.dp).fillMaxWidth()) {
                    HorizontalDivider()
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(text = range.sex, style = MaterialTheme.typography.titleSmall)
                        // The click reads the state's current value instead of the captured
                        // snapshot, so a removal always applies to the latest list. For example,
                        // deleting index 1 from three ranges stores a list of two, and the size
                        // change from 3 to 2 rebuilds every remaining row's text buffers from
                        // their stored values.
                        IconButton(
                            onClick = {
                                val newEditableRanges = editableRangesState.value.toMutableList()
                                newEditableRanges.removeAt(rangeIndex)
                                editableRangesState.value = newEditableRanges
                            },
                            colors =
                                IconButtonDefaults.iconButtonColors(
                                    contentColor = MaterialTheme.colorScheme.error
                                )
                        ) {
                            // This text is the accessibility label for the delete icon; the icon
                            // itself carries no visible text.
                            Icon(Icons.Filled.Delete, contentDescription = "Bereich entfernen")
                        }
                    }
                    // Sex, age span and the editable bounds and note of this range.
                    RangeCardContent(range, lowString, highString, rangeIndex, noteString, editableRangesState)
                }
            }
        }
    }
}
