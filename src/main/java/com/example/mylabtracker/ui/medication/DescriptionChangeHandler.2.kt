package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

fun DescriptionChangeHandler(
    description: MutableState<String>
): (String) -> Unit {
    // Writes every keystroke as is, with no trimming or blank check.
    return { newValue: String -> 
        description.value = newValue
    }
}
