/*
 * Writes each new notes text into the shared notes state on every change.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

internal class NotesChangeHandler(
    private val notes: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        notes.value = value
    }

}
