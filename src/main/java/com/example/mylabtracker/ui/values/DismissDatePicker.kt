/*
 * Wraps closing the date picker as a reusable function object that clears the visibility flag.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.runtime.MutableState

class DismissDatePicker(
    private val showDatePickerState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDatePickerState.value = false
    }
}
