/*
 * Renders the delete dialog's cancel button, which closes the dialog without deleting anything.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DeleteDialogCancelButton(
    private val showDeleteDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // A click only clears the shared flag; the medication is left untouched.
        TextButton(
            onClick = {
                showDeleteDialog.value = false
            },
            content = { Text("Abbrechen") },
        )
    }
}
