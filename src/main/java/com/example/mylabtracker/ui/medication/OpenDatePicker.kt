/*
 * Builds a callback that shows the date picker by setting its flag to true.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

fun openDatePicker(
    showDatePickerState: MutableState<Boolean>
): () -> Unit {
    return {
        showDatePickerState.value = true
    }
}
