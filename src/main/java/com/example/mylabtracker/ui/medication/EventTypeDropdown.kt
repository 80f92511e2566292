/*
 * Shows the selected event type in a read-only field that anchors an exposed dropdown menu, and
 * fills that menu from the same type list. The field's trailing icon and the menu both read one
 * shared expanded state, and the menu's dismiss action clears it. The selected type is passed down
 * into the menu items.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.example.mylabtracker.data.medication.EventType

/** Content of the edit screen's event type box: the read-only field and its menu. */
@OptIn(ExperimentalMaterial3Api::class)
internal class EventTypeDropdown(
    private val eventTypes: List<Pair<EventType, String>>,
    private val selectedType: MutableState<EventType>,
    private val expanded: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: ExposedDropdownMenuBoxScope) {
        // Looks up the label for the selected type. A type missing from the list shows an empty
        // field, and duplicate types resolve to the first match.
        val displayText = eventTypes.find { it.first == selectedType.value }?.second ?: ""
        OutlinedTextField(
            value = displayText,
            onValueChange = IgnoreTypeTextChange,
            modifier = with(scope) { Modifier.fillMaxWidth().menuAnchor() },
            readOnly = true,
            label = { Text("Typ") },
            trailingIcon = { ExpandedTrailingIcon(expanded = expanded)() },
        )
        scope.ExposedDropdownMenu(
            expanded = expanded.value,
            onDismissRequest = remember { CloseDropdownAction(expanded = expanded) },
        ) {
            DropdownMenuItems(eventTypes, selectedType, expanded)()
        }
    }
}
