package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState
import com.example.mylabtracker.data.medication.EventType

/**
 * Stores the chosen type first, then closes the menu in the same call.
 */
fun selectTypeAction(
    type: EventType,
    selectedTypeState: MutableState<EventType>,
    showTypeMenuState: MutableState<Boolean>
): () -> Unit {
    return {
        setSelectedType(selectedTypeState, type)
        setShowTypeMenu(showTypeMenuState, false)
    }
}
