package com.example.mylabtracker.ui.medication

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import com.example.mylabtracker.data.medication.EventType

@OptIn(ExperimentalMaterial3Api::class)
internal class EventTypeDropdown(
    private val eventTypes: List<Pair<EventType, String>>,
    private val selectedType: MutableState<EventType>,
    private val expanded: MutableState<Boolean>,
) : Function3<ExposedDropdownMenuBoxScope, Composer, Int, Unit> {
    override fun invoke(
        scope: ExposedDropdownMenuBoxScope,
        composer: Composer,
        changed: Int,
    ) {
        // Record whether the scope changed when the caller did not say so
        val dirty =
            if ((changed and 0b1110) == 0) {
                // Example: changed = 0b0001_0000 with an unchanged scope gives 0b0001_0010, which
                // may skip. A changed scope gives 0b0001_0100, which runs.
                changed or if (composer.changed(scope)) 0b0100 else 0b0010
            } else {
                changed
            }
        // Skipping needs bit 0 clear, the scope bits at 0b0010, and the 0b0001_0000 bit set. Any
        // other pattern recomposes even when skipping is allowed.
        if ((dirty and 0b0101_1011) != 0b0001_0010 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -914102525,
                    dirty,
                    -1,
                    "com.example.mylabtracker.ui.medication.EditEventScreen.<anonymous>.<anonymous>.<anonymous> (EditEventScreen.kt:111)",
                )
            }
            // The first pair with the selected type wins. With no match, the field shows an empty
            // string rather than failing.
            val displayText =
                eventTypes.find {
                    it.first == getSelectedType(this.selectedType)
                }?.second ?: ""
            // The field is read-only and its edits are ignored, so its text changes only through a
            // menu selection.
            OutlinedTextField(
                value = displayText,
                onValueChange = IgnoreTypeTextChange,
                modifier = with(scope) { Modifier.fillMaxWidth().menuAnchor() },
                readOnly = true,
                label = `ComposableSingletons$EditEventScreenKt`.`lambda-1`,
                trailingIcon =
                    rememberComposableLambda(-468320134, true, ExpandedTrailingIcon(expanded = expanded), composer),
                composer = composer,
            )
            // Reading expanded here recomposes this block when the menu opens or closes.
            val isExpanded = isExpanded(expanded)
            composer.startReplaceGroup(1310548802)
            var onDismissRequest = composer.rememberedValue()
            // Remembered without keys, so the dismiss handler keeps the expanded state from the
            // first composition.
            if (onDismissRequest == Composer.Empty) {
                onDismissRequest = CloseDropdownAction(expanded = expanded)
                composer.updateRememberedValue(onDismissRequest)
            }
            composer.endReplaceGroup()
            scope.ExposedDropdownMenu(
                expanded = isExpanded,
                onDismissRequest = onDismissRequest as () -> Unit,
                content =
                    rememberComposableLambda(-853870655, true, DropdownMenuItems(eventTypes, selectedType, expanded), composer),
                composer = composer,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
