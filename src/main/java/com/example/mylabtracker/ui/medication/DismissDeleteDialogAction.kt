/*
 * Hides the delete dialog by setting its shared flag false; repeated calls change nothing.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

internal class DismissDeleteDialogAction(
    private val showDeleteDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showDeleteDialog.value = false
    }
}
