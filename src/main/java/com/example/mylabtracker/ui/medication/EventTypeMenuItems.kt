/*
 * Composable that emits one dropdown item per EventType value, using typeItemText for the item
 * text and selectTypeAction for the click handling.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.mylabtracker.data.medication.EventType

/** Dropdown menu content with one item per [EventType]. */
internal class EventTypeMenuItems(
    private val selectedType: MutableState<EventType>,
    private val showTypeMenu: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        for (type in EventType.values()) {
            // Each item's click handler is built once per type through remember(type) and reused
            // across recompositions. Only type is a key, so it keeps the state holders from its
            // first composition.
            DropdownMenuItem(
                text = typeItemText(type),
                onClick = remember(type) { selectTypeAction(type, selectedType, showTypeMenu) },
            )
        }
    }
}
