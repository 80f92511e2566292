package com.example.mylabtracker.ui.medication

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class DropdownItemLabel(
    private val label: String,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Skips when the masked bits are 0b0010 and skipping is allowed, keeping the label already
        // shown.
        if ((changed and 0b1011) != 0b0010 || !composer.skipping) {
            if (isTraceInProgress()) {
                // This key matches the one DropdownMenuItems uses when wrapping each label.
                traceEventStart(
                    422840394,
                    changed,
                    -1,
                    "com.example.mylabtracker.ui.medication.EditEventScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (EditEventScreen.kt:130)",
                )
            }
            Text(text = label, composer = composer)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
