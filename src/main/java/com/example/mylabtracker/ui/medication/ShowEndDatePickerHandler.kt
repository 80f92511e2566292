package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

/**
 * Click handler that only ever sets the picker flag to true, never false.
 */
internal class ShowEndDatePickerHandler(
    private val showEndDatePicker: MutableState<Boolean>,
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        setShowEndDatePicker(showEndDatePicker, true)
    }

}
