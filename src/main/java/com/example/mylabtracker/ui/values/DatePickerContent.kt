/*
 * Shows a Material 3 date picker as a column-scoped dialog body; the chosen day stays in the
 * caller's state for the confirm button to read.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.Composable

@Composable
fun ColumnScope.DatePickerContent(
    datePickerState: DatePickerState
) {
    DatePicker(
        state = datePickerState
    )
}
