/*
 * Handles edits of the upper-bound field: it keeps the raw text and writes a copy of the range at
 * index into a new list, with both bounds re-parsed and the current note.
 */
package com.example.mylabtracker.ui.referenceranges

import androidx.compose.runtime.MutableState
import com.example.mylabtracker.data.parameters.ReferenceRange

/**
 * Übernimmt den neuen oberen Wert und schreibt die geparsten Grenzen
 * samt Notiz in den bearbeiteten Referenzbereich zurück.
 */
internal class HighValueChangeHandler(
    private val highText: MutableState<String>,
    private val lowText: MutableState<String>,
    private val editableRanges: MutableState<List<ReferenceRange>>,
    private val index: Int,
    private val noteText: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        highText.value = value
        // A comma becomes a dot, so "7,5" parses as 7.5; empty or unparsable text gives a null
        // bound.
        val low = lowText.value.replace(oldValue = ",", newValue = ".").toDoubleOrNull()
        val high = value.replace(oldValue = ",", newValue = ".").toDoubleOrNull()
        val list = editableRanges.value.toMutableList()
        val item = list.get(index = index)
        val note = noteText.value
        val range = item.copy(
            low = low,
            high = high,
            note = note
        )
        list.set(index, range)
        editableRanges.value = list
    }
}
