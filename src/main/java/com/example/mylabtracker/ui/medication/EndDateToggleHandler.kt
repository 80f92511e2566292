/*
 * Mirrors the switch into the has-end-date flag and clears the stored end date when the switch is
 * turned off.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState
import java.time.LocalDate

/**
 * Switch change handler for "has end date" toggle.
 */
internal class EndDateToggleHandler(
    private val hasEndDateState: MutableState<Boolean>,
    private val endDateState: MutableState<LocalDate?>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        hasEndDateState.value = checked
        // Switching on leaves the end date as it was.
        if (!checked) {
            endDateState.value = null
        }
    }
}
