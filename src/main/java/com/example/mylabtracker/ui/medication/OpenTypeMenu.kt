/*
 * Builds a callback that opens the type menu by setting its flag to true.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

fun openTypeMenu(
    showTypeMenuState: MutableState<Boolean>
): () -> Unit {
    return {
        showTypeMenuState.value = true
    }
}
