/*
 * Copies the checkbox's checked value straight into the shared hasEndDate state on each change.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

internal class HasEndDateChangeHandler(
    private val hasEndDate: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        hasEndDate.value = checked
    }

}
