/*
 * Stores each new text value as the last-name state, without trimming or checking it.
 */
package com.example.mylabtracker.ui.profile

import androidx.compose.runtime.MutableState

internal class LastNameChanged(
    private val lastNameState: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        lastNameState.value = it
    }
}
