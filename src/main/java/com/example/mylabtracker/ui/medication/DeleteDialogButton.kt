package com.example.mylabtracker.ui.medication

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class DeleteDialogButton(
    private val showDeleteDialog: MutableState<Boolean>,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Skips only when the masked bits equal 0b0010 and the composer allows skipping. For
        // example, changed = 0b0011 has bit 0 set, so the body always runs.
        if ((changed and 0b1011) != 0b0010 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1297730524,
                    changed,
                    -1,
                    "com.example.mylabtracker.ui.medication.EditEventScreen.<anonymous>.<anonymous> (EditEventScreen.kt:264)",
                )
            }
            // The click handler is created once and kept across recompositions
            composer.startReplaceGroup(976420811)
            var onClick = composer.rememberedValue()
            // Remembered without keys, so the handler keeps the dialog state object it was first
            // built with.
            if (onClick == Composer.Empty) {
                onClick = DismissDeleteDialogAction(showDeleteDialog = showDeleteDialog)
                composer.updateRememberedValue(onClick)
            }
            composer.endReplaceGroup()
            TextButton(
                onClick = onClick as () -> Unit,
                content = `ComposableSingletons$EditEventScreenKt`.`lambda-11`,
                composer = composer,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // No trace event was started on this path, so none is ended.
            composer.skipToGroupEnd()
        }
    }
}
