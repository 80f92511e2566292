package com.example.mylabtracker.ui.medication

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.MutableState
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

@OptIn(ExperimentalMaterial3Api::class)
fun DatePickerConfirmAction(
    datePickerState: DatePickerState,
    dateState: MutableState<LocalDate?>,
    showDatePicker: MutableState<Boolean>
): () -> Unit {
    return {
        // With no selection, the previous date stays but the picker still closes. The millis mark
        // midnight UTC of the picked day.
        datePickerState.selectedDateMillis?.let { millis ->
            dateState.value = Instant.ofEpochMilli(millis)
                .atZone(ZoneOffset.UTC)
                .toLocalDate()
        }
        showDatePicker.value = false
    }
}
