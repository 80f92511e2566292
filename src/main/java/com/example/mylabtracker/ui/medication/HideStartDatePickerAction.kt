package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

/**
 * No-arg action that hides the start date picker dialog.
 */
internal class HideStartDatePickerAction(
    private val showStartDatePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Closes without touching the start date, unlike the confirm button.
        showStartDatePicker.value = false
    }
}
