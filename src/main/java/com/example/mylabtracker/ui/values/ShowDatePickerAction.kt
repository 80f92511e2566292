/*
 * A callable object that asks for the date picker by setting the shared flag to true.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.runtime.MutableState

class ShowDatePickerAction(
    private val showDatePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDatePicker.value = true
    }
}
