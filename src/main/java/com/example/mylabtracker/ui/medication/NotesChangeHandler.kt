package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

/**
 * Text field callback; each edit replaces the notes state value.
 */
internal class NotesChangeHandler(
    private val notes: MutableState<String>,
) : Lambda<Unit>(1), (String) -> Unit {
    override fun invoke(value: String) {
        setNotes(notes, value)
    }

}
