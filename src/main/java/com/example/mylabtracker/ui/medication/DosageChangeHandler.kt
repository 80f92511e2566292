/*
 * Writes each new dosage text into the shared state, serving as a text field's change callback.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

internal class DosageChangeHandler(
    private val dosage: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        dosage.value = it
    }
}
