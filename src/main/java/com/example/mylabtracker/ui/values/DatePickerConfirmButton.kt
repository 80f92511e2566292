package com.example.mylabtracker.ui.values

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

@Composable
fun DatePickerConfirmButton(
    datePickerState: DatePickerState,
    selectedDateState: MutableState<LocalDate>,
    showDatePickerState: MutableState<Boolean>
) {
    // With no day chosen, selectedDateMillis is null, so the previous date stays; the dialog
    // closes either way. Millis mark midnight UTC of the picked day and are mapped to it in UTC.
    TextButton(
        onClick = {
            datePickerState.selectedDateMillis?.let { millis ->
                selectedDateState.value = Instant
                    .ofEpochMilli(millis)
                    .atZone(ZoneOffset.UTC)
                    .toLocalDate()
            }
            showDatePickerState.value = false
        }
    ) {
        Text("OK")
    }
}
