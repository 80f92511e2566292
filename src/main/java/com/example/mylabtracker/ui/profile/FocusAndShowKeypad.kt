/*
 * Clears the current focus, then sets the shared flag that shows the keypad.
 */
package com.example.mylabtracker.ui.profile

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

internal class FocusAndShowKeypad(
    private val focusManager: FocusManager,
    private val showKeypadState: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // Focus is released before the keypad flag turns true.
        focusManager.clearFocus()
        showKeypadState.value = true
    }
}
