/*
 * Builds row content that shows the currently selected event type as text.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.mylabtracker.data.medication.EventType
import com.example.mylabtracker.data.medication.toDisplayString

fun typeLabel(
    selectedTypeState: MutableState<EventType>
): @Composable RowScope.() -> Unit {
    return {
        // Reading the state inside the lambda recomposes the label each time a new type is
        // selected.
        val typeText = selectedTypeState.value.toDisplayString()
        Text("\uD83D\uDDC2\uFE0F Typ: $typeText")
    }
}
