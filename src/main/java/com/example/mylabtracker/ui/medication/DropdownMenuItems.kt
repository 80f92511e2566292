/*
 * Renders one menu entry per type and label pair, in list order, and hands each entry's tap to a
 * SelectTypeAction built with that type and both shared states.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.mylabtracker.data.medication.EventType

/** One dropdown item per event type; a tap selects it and closes the menu. */
internal class DropdownMenuItems(
    private val eventTypes: List<Pair<EventType, String>>,
    private val selectedType: MutableState<EventType>,
    private val expanded: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // An empty list yields a menu with no entries.
        for ((type, label) in eventTypes) {
            // Keying remember by type keeps one click action per type across recompositions.
            DropdownMenuItem(
                text = { DropdownItemLabel(label = label)() },
                onClick = remember(type) { SelectTypeAction(type, selectedType, expanded) },
            )
        }
    }
}
