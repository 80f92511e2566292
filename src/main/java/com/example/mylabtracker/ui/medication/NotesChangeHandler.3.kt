package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

/**
 * Text change handler for the notes field.
 */
internal class NotesChangeHandler(
    private val notesState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Stored as typed; blank text becomes null only when saving.
        notesState.value = value
    }
}
