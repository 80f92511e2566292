/*
 * Writes the edited form fields back onto the currently loaded lab value. It clears focus, then
 * launches a coroutine that copies name, value, unit and date into the existing record, updates it
 * through the DAO and fires a callback. The form states are read inside the coroutine, so their
 * values are taken when it runs, not when the action is invoked.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import com.example.mylabtracker.data.values.LabValue
import com.example.mylabtracker.data.values.LabValueDao
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveValueAction(
    private val labValueState: MutableState<LabValue?>,
    private val focusManager: FocusManager,
    private val scope: CoroutineScope,
    private val dao: LabValueDao,
    private val onValueUpdated: () -> Unit,
    private val nameState: MutableState<String>,
    private val valueState: MutableState<String>,
    private val unitState: MutableState<String>,
    private val selectedDateState: MutableState<LocalDate>
) : () -> Unit {
    override fun invoke() {
        // With no loaded value nothing happens, not even the focus clearing.
        labValueState.value?.let { labValue ->
            focusManager.clearFocus()
            scope.launch {
                // copy keeps every other field of the loaded record unchanged. A blank unit such
                // as "  " is stored as null.
                val updated = labValue.copy(
                    name = nameState.value,
                    value = valueState.value,
                    unit = unitState.value.ifBlank { null },
                    date = selectedDateState.value
                )
                dao.update(updated)
                // The callback runs only after update returns without throwing.
                onValueUpdated()
            }
        }
    }
}
