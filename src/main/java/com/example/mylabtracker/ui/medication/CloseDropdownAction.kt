/*
 * Closes the dropdown by clearing the shared expanded flag, serving as the menu's dismiss
 * callback.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

internal class CloseDropdownAction(
    private val expanded: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        expanded.value = false
    }
}
