/*
 * Sets showEndDatePicker to true when invoked; this handler never sets it back to false.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

internal class ShowEndDatePickerHandler(
    private val showEndDatePicker: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showEndDatePicker.value = true
    }

}
