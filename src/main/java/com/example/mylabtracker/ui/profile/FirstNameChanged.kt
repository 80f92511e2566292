/*
 * Stores each new text value as the first-name state, without trimming or checking it.
 */
package com.example.mylabtracker.ui.profile

import androidx.compose.runtime.MutableState

internal class FirstNameChanged(
    private val firstNameState: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        firstNameState.value = it
    }
}
