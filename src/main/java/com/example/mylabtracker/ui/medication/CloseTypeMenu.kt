/*
 * Builds a callback that hides the type menu by setting its flag to false.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

fun closeTypeMenu(
    showTypeMenuState: MutableState<Boolean>
): () -> Unit {
    return {
        showTypeMenuState.value = false
    }
}
