/*
 * Returns a click handler that closes the date picker by setting its visibility flag to false.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

fun cancelDatePickerAction(
    showDatePicker: MutableState<Boolean>
): () -> Unit {
    return { showDatePicker.value = false }
}
