/*
 * Closes the delete dialog by clearing the shared flag; it fits wherever a no-argument callback is
 * expected.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

internal class DeleteDialogDismissAction(
    private val showDeleteDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showDeleteDialog.value = false
    }
}
