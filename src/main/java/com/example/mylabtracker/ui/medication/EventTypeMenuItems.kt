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
import kotlin.jvm.internal.Lambda

/* Dropdown menu content with one item per [EventType]. */
internal class EventTypeMenuItems(
    private val selectedType: MutableState<EventType>,
    private val showTypeMenu: MutableState<Boolean>,
) : Lambda<Unit>(3), Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(
        `$this$DropdownMenu`: ColumnScope,
        composer: Composer,
        `$changed`: Int,
    ) {
        // When the caller reports no relevant change and skipping is allowed, the whole group is
        // skipped; the trace calls below run only on a real recomposition.
        if ((`$changed` and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-591744966, `$changed`, -1, "com.example.mylabtracker.ui.medication.AddEventScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AddEventScreen.kt:108)")
            }

            // One menu item per enum value, in declaration order.
            for (type in EventType.values()) {
                val label = rememberComposableLambda(-1882976659, true, EventTypeLabelContent(type), composer, 54)
                // The click handler is remembered per type.
                composer.startReplaceGroup(1302795187)
                val changed = composer.changed(type)
                var onClick = composer.rememberedValue()
                // The handler is rebuilt only when the type differs or nothing is remembered yet,
                // so recompositions reuse the same click lambda.
                if (changed || onClick === Composer.Companion.Empty) {
                    val handler = EventTypeSelectHandler(
                        type = type,
                        selectedType = selectedType,
                        showTypeMenu = showTypeMenu,
                    )
                    composer.updateRememberedValue(handler)
                    onClick = handler
                }

                // The replace group must close before the item is emitted so the group start and
                // end stay balanced.
                composer.endReplaceGroup()
                DropdownMenuItem(
                    text = label,
                    onClick = onClick as Function0<Unit>,
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

}
