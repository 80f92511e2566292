/*
 * Returns a click handler that hides the date picker by setting its flag to false.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

fun HideDatePickerAction(
    showDatePicker: MutableState<Boolean>
): () -> Unit {
    return { showDatePicker.value = false }
}
