/*
 * Renders a text button whose click only sets the caller's showStartDatePicker state to true; the
 * button never sets it back to false.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun StartDatePickerButton(showStartDatePicker: MutableState<Boolean>) {
    TextButton(onClick = { showStartDatePicker.value = true }) {
        Text(text = "Datum auswählen")
    }
}
