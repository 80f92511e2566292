/*
 * Sets the shared keypad flag to false, the opposite of FocusAndShowKeypad.
 */
package com.example.mylabtracker.ui.profile

import androidx.compose.runtime.MutableState

internal class HideKeypad(
    private val showKeypadState: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showKeypadState.value = false
    }
}
