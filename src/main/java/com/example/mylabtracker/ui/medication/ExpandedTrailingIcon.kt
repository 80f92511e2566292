/*
 * Draws the standard Material 3 dropdown arrow from the shared expanded state, so the icon
 * recomposes whenever the menu opens or closes.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** The dropdown arrow, turned while the menu is open. */
@OptIn(ExperimentalMaterial3Api::class)
internal class ExpandedTrailingIcon(
    private val expanded: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        ExposedDropdownMenuDefaults.TrailingIcon(expanded.value)
    }
}
