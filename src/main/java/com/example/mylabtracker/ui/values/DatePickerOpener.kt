/*
 * Callable that opens the date picker by setting the shared visibility flag to true.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.runtime.MutableState

internal class DatePickerOpener(private val showDatePicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showDatePicker.value = true
    }
}
