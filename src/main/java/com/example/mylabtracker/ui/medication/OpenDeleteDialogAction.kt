/*
 * Opens the delete dialog by setting the shared flag that the dialog's cancel button and dismiss
 * action later clear.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

internal class OpenDeleteDialogAction(
    private val showDeleteDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showDeleteDialog.value = true
    }
}
