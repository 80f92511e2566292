/*
 * Closes the date picker by clearing its visibility flag and leaves the selected date untouched.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.runtime.MutableState

internal class DismissDatePickerAction(
    private val showDatePickerState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDatePickerState.value = false
    }
}
