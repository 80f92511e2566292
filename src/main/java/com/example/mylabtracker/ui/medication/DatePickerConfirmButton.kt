/*
 * Wraps the confirm handler in a text button, returning a composable lambda. Tapping it stores the
 * picked date and closes the picker.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import java.time.LocalDate

@OptIn(ExperimentalMaterial3Api::class)
fun DatePickerConfirmButton(
    datePickerState: DatePickerState,
    dateState: MutableState<LocalDate?>,
    showDatePicker: MutableState<Boolean>,
    content: @Composable () -> Unit
): @Composable () -> Unit {
    return {
        TextButton(
            onClick = remember(datePickerState) {
                DatePickerConfirmAction(datePickerState, dateState, showDatePicker)
            },
            content = { content() }
        )
    }
}
