/*
 * Writes each new name text into the shared state, serving as a text field's change callback.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

internal class NameChangeHandler(
    private val name: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        name.value = it
    }
}
