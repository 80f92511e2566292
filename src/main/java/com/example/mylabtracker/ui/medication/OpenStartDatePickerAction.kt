/*
 * Sets the shared flag that makes the start-date picker appear; it fits wherever a no-argument
 * click callback is expected.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

internal class OpenStartDatePickerAction(
    private val showStartDatePicker: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showStartDatePicker.value = true
    }
}
