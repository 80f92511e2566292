package com.example.mylabtracker.importflow

import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.MutableState
import java.time.Instant
import java.time.ZoneOffset

/** Assigns the picked date to the current selection and closes the import screen date picker. */
internal class ValueImportDatePickerConfirm(
    private val datePickerState: DatePickerState,
    private val viewModel: ValueImportViewModel,
    private val showDatePicker: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // Without a picked date the selection is left unchanged; millis, midnight UTC of the picked
        // day, become that calendar date in UTC.
        datePickerState.selectedDateMillis?.let { millis ->
            viewModel.assignDateToSelected(Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate())
        }
        showDatePicker.value = false
    }
}
