/*
 * Fills an edit form from the stored lab value with the given id, if one exists. The record is
 * kept in labValue, and its fields are copied into the states that EditLabValueFields shows.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.runtime.MutableState
import com.example.mylabtracker.data.values.LabValue
import com.example.mylabtracker.data.values.LabValueDao
import java.time.LocalDate

suspend fun loadLabValue(
    dao: LabValueDao,
    valueId: Long,
    labValue: MutableState<LabValue?>,
    name: MutableState<String>,
    value: MutableState<String>,
    unit: MutableState<String>,
    selectedDate: MutableState<LocalDate>
) {
    // Any failure while loading leaves the form state untouched
    try {
        val target = dao.getLabValueById(valueId)
        // A missing id gives null, and then no state is changed.
        if (target != null) {
            labValue.value = target
            name.value = target.name
            value.value = target.value
            // A null unit is shown as an empty field.
            unit.value = target.unit ?: ""
            selectedDate.value = target.date
        }
    } catch (e: Exception) {
    }
}
