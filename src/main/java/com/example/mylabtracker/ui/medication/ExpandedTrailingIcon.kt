package com.example.mylabtracker.ui.medication

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

@OptIn(ExperimentalMaterial3Api::class)
internal class ExpandedTrailingIcon(
    private val expanded: MutableState<Boolean>,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        if ((changed and 0b1011) != 0b0010 || !composer.skipping) {
            if (isTraceInProgress()) {
                // This key matches the one EventTypeDropdown passes to rememberComposableLambda
                // for this icon.
                traceEventStart(
                    -468320134,
                    changed,
                    -1,
                    "com.example.mylabtracker.ui.medication.EditEventScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (EditEventScreen.kt:117)",
                )
            }
            // Reads expanded during composition, so the icon redraws whenever the menu opens or
            // closes.
            ExposedDropdownMenuDefaults.TrailingIcon(isExpanded(expanded), composer = composer)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
