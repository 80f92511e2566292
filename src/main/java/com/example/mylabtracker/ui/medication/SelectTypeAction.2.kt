package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState
import com.example.mylabtracker.data.medication.EventType

internal class SelectTypeAction(
    private val type: EventType,
    private val selectedType: MutableState<EventType>,
    private val expanded: MutableState<Boolean>,
) : Function0<Unit> {
    /**
     * Stores the chosen type first, then closes the menu, so picking an item always hides it.
     */
    override fun invoke() {
        setSelectedType(selectedType, type)
        setExpanded(expanded, false)
    }
}
