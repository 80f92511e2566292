/*
 * Closes the date picker dialog by clearing the shared visibility flag and leaves any selected
 * date untouched.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun DatePickerCancelButton(
    showDatePickerState: MutableState<Boolean>
) {
    TextButton(
        onClick = {
            showDatePickerState.value = false
        }
    ) {
        Text("Abbrechen")
    }
}
