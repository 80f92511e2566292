package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

/**
 * Checkbox callback that stores the checked flag in the hasEndDate state.
 */
internal class HasEndDateChangeHandler(
    private val hasEndDate: MutableState<Boolean>,
) : Lambda<Unit>(1), (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        setHasEndDate(hasEndDate, checked)
    }

}
