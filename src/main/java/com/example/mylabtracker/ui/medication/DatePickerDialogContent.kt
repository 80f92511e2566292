/*
 * Returns a column-scoped composable slot that draws the date picker bound to the given state.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3Api::class)
fun DatePickerDialogContent(
    datePickerState: DatePickerState
): @Composable ColumnScope.() -> Unit {
    return {
        // The confirm handler reads the picked date from this same state object, so both must
        // share one instance.
        DatePicker(state = datePickerState)
    }
}
