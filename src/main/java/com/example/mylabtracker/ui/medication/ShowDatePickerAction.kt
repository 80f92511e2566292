/*
 * Opens the date picker by setting its shared visibility flag to true.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

internal class ShowDatePickerAction(
    private val showDatePicker: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showDatePicker.value = true
    }
}
