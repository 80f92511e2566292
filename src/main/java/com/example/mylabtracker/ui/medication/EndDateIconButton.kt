/*
 * Renders a calendar icon button that opens the end date picker by setting the shared flag to
 * true; it never resets the flag, so closing is left to other handlers.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Icon button to open end date picker.
 */
internal class EndDateIconButton(
    private val showEndDatePickerState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = { showEndDatePickerState.value = true }) {
            // The content description is the spoken label for this icon-only button.
            Icon(Icons.Default.CalendarToday, contentDescription = "Enddatum wählen")
        }
    }
}
