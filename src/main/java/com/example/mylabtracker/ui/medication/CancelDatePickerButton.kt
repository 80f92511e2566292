/*
 * Wraps the cancel handler in a text button, returning a composable lambda that closes the date
 * picker when tapped.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

fun CancelDatePickerButton(
    showDatePicker: MutableState<Boolean>,
    content: @Composable () -> Unit
): @Composable () -> Unit {
    return {
        // The unkeyed remember keeps the handler built on first composition, so it holds the first
        // flag it captured.
        TextButton(
            onClick = remember { cancelDatePickerAction(showDatePicker) },
            content = { content() }
        )
    }
}
