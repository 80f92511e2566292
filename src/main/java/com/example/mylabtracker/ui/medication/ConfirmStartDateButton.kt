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
 * Confirm button in the start date picker dialog.
 */
internal class ConfirmStartDateButton(
    private val datePickerState: DatePickerState,
    private val startDateState: MutableState<LocalDate>,
    private val showStartDatePickerState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Converts the picked millis, midnight UTC of the picked day, to a date in UTC; with nothing
        // picked the start date stays unchanged, but the dialog still closes.
        TextButton(onClick = {
            datePickerState.selectedDateMillis?.let { millis ->
                startDateState.value = Instant.ofEpochMilli(millis)
                    .atZone(ZoneOffset.UTC)
                    .toLocalDate()
            }
            showStartDatePickerState.value = false
        }) {
            Text("OK")
        }
    }
}
