package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

/**
 * Flips on each call, so two calls in a row restore the original value.
 */
internal class ToggleExpandedAction(
    private val expanded: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
    // The requested state is ignored; the menu simply flips
    override fun invoke(requested: Boolean) {
        expanded.value = !expanded.value
    }
}
