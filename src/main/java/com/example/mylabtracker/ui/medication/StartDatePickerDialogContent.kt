/*
 * Shows a DatePicker bound to the passed state; as a ColumnScope extension, it can be called only
 * inside column-scoped content.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.Composable

@Composable
fun ColumnScope.StartDatePickerDialogContent(datePickerState: DatePickerState) {
    DatePicker(state = datePickerState)
}
