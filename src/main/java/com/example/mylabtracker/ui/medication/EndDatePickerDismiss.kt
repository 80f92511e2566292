package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

/**
 * Not composable, so any event handler can call it.
 */
fun EndDatePickerDismiss(showEndDatePicker: MutableState<Boolean>) {
    // Cancel the date picker without setting the date
    showEndDatePicker.value = false
}
