/*
 * Removes the last character of the birth-year text kept in Compose state.
 */
package com.example.mylabtracker.ui.profile

import androidx.compose.runtime.MutableState

internal class DeleteBirthYearDigit(
    private val birthYearState: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        // Empty text is left unchanged, so repeated deletes stop at an empty string.
        if (birthYearState.value.isNotEmpty()) {
            birthYearState.value = birthYearState.value.dropLast(1)
        }
    }
}
