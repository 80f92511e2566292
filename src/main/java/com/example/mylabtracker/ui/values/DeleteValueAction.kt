/*
 * Deletes the lab value held in shared state through the DAO, then hides the delete dialog and
 * reports the deletion through a callback.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.runtime.MutableState
import com.example.mylabtracker.data.values.LabValue
import com.example.mylabtracker.data.values.LabValueDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteValueAction(
    private val labValueState: MutableState<LabValue?>,
    private val scope: CoroutineScope,
    private val dao: LabValueDao,
    private val onValueDeleted: () -> Unit,
    private val showDeleteDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Does nothing when no value is loaded. The value is captured before launch, so a later
        // change to the state does not change which record is deleted.
        labValueState.value?.let { labValue ->
            scope.launch {
                dao.delete(labValue)
                // The dialog closes and the callback runs only after delete returns; if delete
                // throws, neither step happens.
                showDeleteDialogState.value = false
                onValueDeleted()
            }
        }
    }
}
