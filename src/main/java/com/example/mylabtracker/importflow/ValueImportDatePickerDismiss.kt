package com.example.mylabtracker.importflow

import androidx.compose.runtime.MutableState

/** Closes the import screen date picker without changing the selection. */
internal class ValueImportDatePickerDismiss(
    private val showDatePicker: MutableState<Boolean>
) : Function0<Unit> {
    /**
     * Only hides the picker; the view model is not called.
     */
    override fun invoke() {
        showDatePicker.value = false
    }
}
