package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

/**
 * No-arg action that dismisses the start date picker dialog.
 */
internal class DismissStartDatePickerAction(
    private val showStartDatePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Same effect as hiding: the start date stays as it was.
        showStartDatePicker.value = false
    }
}
