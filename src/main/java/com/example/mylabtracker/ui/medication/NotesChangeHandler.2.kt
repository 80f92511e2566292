package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

fun NotesChangeHandler(
    notes: MutableState<String>
): (String) -> Unit {
    // Stores the raw text. Blank notes become null only on save.
    return { newValue: String -> 
        notes.value = newValue
    }
}
