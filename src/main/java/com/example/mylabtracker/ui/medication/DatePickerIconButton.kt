/*
 * Returns a composable icon button that opens the date picker by setting its visibility flag to
 * true.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

fun DatePickerIconButton(
    showDatePicker: MutableState<Boolean>,
    content: @Composable () -> Unit
): @Composable () -> Unit {
    return {
        IconButton(
            onClick = remember { { showDatePicker.value = true } },
            content = content
        )
    }
}
