/*
 * Writes each new unit text into the shared state, serving as a text field's change callback.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

internal class UnitChangeHandler(
    private val unit: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        unit.value = it
    }
}
