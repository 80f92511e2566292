/*
 * Confirm handler for a date picker that copies the picked day into the shared selected-date state
 * and then closes the picker.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class DatePickerConfirmAction(
    private val datePickerState: DatePickerState,
    private val selectedDateState: MutableState<LocalDate>,
    private val showDatePickerState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // With no selection the previous date stays, and the picker still closes. Example:
        // 172800000 ms divided by 86400000 gives day 2, which is 1970-01-03.
        datePickerState.selectedDateMillis?.let { millis ->
            // Epoch milliseconds to epoch days
            selectedDateState.value = LocalDate.ofEpochDay(millis / (24 * 60 * 60 * 1000))
        }
        showDatePickerState.value = false
    }
}
