/*
 * Offers two equivalent ways to build the click action for a type menu entry: a lambda factory and
 * a Function0 class. Each one stores the type, then closes the menu.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState
import com.example.mylabtracker.data.medication.EventType

fun selectTypeAction(
    type: EventType,
    selectedTypeState: MutableState<EventType>,
    showTypeMenuState: MutableState<Boolean>
): () -> Unit {
    return {
        selectedTypeState.value = type
        showTypeMenuState.value = false
    }
}

/** Selects [type] in the edit screen's dropdown and closes it. */
internal class SelectTypeAction(
    private val type: EventType,
    private val selectedType: MutableState<EventType>,
    private val expanded: MutableState<Boolean>,
) : Function0<Unit> {
    /**
     * As a Function0, an instance fits any () -> Unit parameter.
     */
    override fun invoke() {
        selectedType.value = type
        expanded.value = false
    }
}
