/*
 * Deletes the selected lab value through the DAO inside a coroutine, then closes the delete dialog
 * and clears the selection; as a function type it can be passed directly as a click handler.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.mylabtracker.data.values.LabValue
import com.example.mylabtracker.data.values.LabValueDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ValuesTableScreenDeleteAction(
    private val scope: CoroutineScope,
    private val selectedValueId: MutableState<Long?>,
    private val values: State<List<LabValue>>,
    private val dao: LabValueDao,
    private val showDeleteDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Read before launching, so the coroutine deletes the item selected at click time.
        val id = selectedValueId.value
        scope.launch {
            if (id != null) {
                // A missing match skips the delete.
                val item = values.value.firstOrNull { it.id == id }
                if (item != null) dao.delete(item)
            }
            // Runs even when nothing was deleted, so the dialog always closes.
            showDeleteDialog.value = false
            selectedValueId.value = null
        }
    }
}
