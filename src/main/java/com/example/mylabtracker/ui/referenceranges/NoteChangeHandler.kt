/*
 * Handles edits of the note field: the raw note is stored, and the range at index is replaced by a
 * copy that also re-parses both bound texts, so the written entry carries the current state of all
 * three fields.
 */
package com.example.mylabtracker.ui.referenceranges

import androidx.compose.runtime.MutableState
import com.example.mylabtracker.data.parameters.ReferenceRange

/**
 * Übernimmt die neue Notiz und schreibt sie zusammen mit den geparsten
 * Grenzen in den bearbeiteten Referenzbereich zurück.
 */
internal class NoteChangeHandler(
    private val noteText: MutableState<String>,
    private val lowText: MutableState<String>,
    private val highText: MutableState<String>,
    private val editableRanges: MutableState<List<ReferenceRange>>,
    private val index: Int
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        noteText.value = value
        val low = lowText.value.replace(oldValue = ",", newValue = ".").toDoubleOrNull()
        val high = highText.value.replace(oldValue = ",", newValue = ".").toDoubleOrNull()
        val list = editableRanges.value.toMutableList()
        val item = list.get(index = index)
        val range = item.copy(
            low = low,
            high = high,
            note = value
        )
        list.set(index, range)
        // A new list object is assigned so that the state registers a change; an index outside the
        // list makes get or set throw before this line.
        editableRanges.value = list
    }
}
