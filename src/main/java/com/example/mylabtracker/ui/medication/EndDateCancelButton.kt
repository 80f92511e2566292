/*
 * Renders the end-date picker's cancel button. Clicking it clears the shared flag, so the picker
 * closes without this button reading any date.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class EndDateCancelButton(
    private val showEndDatePicker: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = {
                showEndDatePicker.value = false
            },
            content = { Text("Abbrechen") },
        )
    }
}
