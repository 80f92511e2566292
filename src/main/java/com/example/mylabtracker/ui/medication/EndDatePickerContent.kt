/*
 * Shows a date picker bound to the given state. The chosen end date stays in that state object,
 * where other code can read it.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.Composable

internal class EndDatePickerContent(
    private val datePickerState: DatePickerState,
) {
    @Composable
    operator fun invoke(
        columnScope: ColumnScope,
    ) {
        DatePicker(state = datePickerState)
    }
}
