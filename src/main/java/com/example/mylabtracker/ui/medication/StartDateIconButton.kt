/*
 * Renders a calendar icon button that opens the start date picker by setting the shared flag to
 * true; ConfirmStartDateButton and the dismiss and hide actions set it back to false.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Icon button to open start date picker.
 */
internal class StartDateIconButton(
    private val showStartDatePicker: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = { showStartDatePicker.value = true }) {
            Icon(Icons.Default.CalendarToday, contentDescription = "Startdatum wählen")
        }
    }
}
