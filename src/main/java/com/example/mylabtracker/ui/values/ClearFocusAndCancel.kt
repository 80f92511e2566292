/*
 * Callable that first clears the current focus, then runs the supplied cancel action.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.ui.focus.FocusManager

internal class ClearFocusAndCancel(
    private val focusManager: FocusManager,
    private val onCancel: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        focusManager.clearFocus()
        onCancel()
    }
}
