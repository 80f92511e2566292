/*
 * Renders a calendar-icon button that asks for the date picker by setting a flag the caller owns.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun DatePickerIconButton(showDatePicker: MutableState<Boolean>) {
    // The button only ever sets the flag to true, so the flag's owner must reset it after the
    // picker closes.
    IconButton(
        onClick = { showDatePicker.value = true },
        content = { Icon(Icons.Default.DateRange, contentDescription = null) }
    )
}
