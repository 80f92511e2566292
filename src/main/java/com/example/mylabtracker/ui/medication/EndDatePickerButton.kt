package com.example.mylabtracker.ui.medication

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/**
 * Confirm action for the end date picker; both states are owned by the caller, who sees the
 * changes on recomposition.
 */
@Composable
fun EndDatePickerButton(datePickerState: DatePickerState, endDate: MutableState<LocalDate?>, showEndDatePicker: MutableState<Boolean>) {
    TextButton(onClick = {
        // Take over the picked date, if any, then close the picker
        val selectedDateMillis = datePickerState.selectedDateMillis
        if (selectedDateMillis != null) {
            // The picker's millis mark midnight UTC of the picked day, so
            // they are read in UTC; the time of day is dropped.
            endDate.value = Instant.ofEpochMilli(selectedDateMillis)
                .atZone(ZoneOffset.UTC)
                .toLocalDate()
        }
        showEndDatePicker.value = false
    }) {
        Text("OK")
    }
}
