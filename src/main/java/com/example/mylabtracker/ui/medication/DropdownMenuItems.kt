package com.example.mylabtracker.ui.medication

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.example.mylabtracker.data.medication.EventType

internal class DropdownMenuItems(
    private val eventTypes: List<Pair<EventType, String>>,
    private val selectedType: MutableState<EventType>,
    private val expanded: MutableState<Boolean>,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(
        scope: ColumnScope,
        composer: Composer,
        changed: Int,
    ) {
        // Only bit 0 and the scope bits are tested. 0b0001_0000 skips when allowed, while
        // 0b0001_0001 or 0b0101_0000 runs the body.
        if ((changed and 0b0101_0001) != 0b0001_0000 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -853870655,
                    changed,
                    -1,
                    "com.example.mylabtracker.ui.medication.EditEventScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (EditEventScreen.kt:128)",
                )
            }
            // Items follow list order. An empty list gives an empty menu, and duplicate types each
            // get their own item.
            for ((type, label) in eventTypes) {
                val text = rememberComposableLambda(422840394, true, DropdownItemLabel(label = label), composer)
                // The click handler is recreated only when the item's type changes
                composer.startReplaceGroup(2040567452)
                val typeChanged = composer.changed(type)
                var onClick = composer.rememberedValue()
                // Handlers are matched by loop position, so a reordered list rebuilds the handler
                // wherever the type at that position differs. selectedType and expanded are not
                // keys.
                if (typeChanged || onClick == Composer.Empty) {
                    onClick = SelectTypeAction(type, selectedType, expanded)
                    composer.updateRememberedValue(onClick)
                }
                composer.endReplaceGroup()
                DropdownMenuItem(
                    text = text,
                    onClick = onClick as () -> Unit,
                    composer = composer,
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
