/*
 * Callable composable object that draws the cancel text button of the delete dialog.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Cancel button of the event delete dialog: closes it without deleting. */
internal class DeleteEventCancelButton(
    private val showDeleteDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Without keys, remember builds the dismiss action once for this call site and hands the
        // same instance to every recomposition.
        TextButton(onClick = remember { DismissDeleteDialogAction(showDeleteDialog = showDeleteDialog) }) {
            Text("Abbrechen")
        }
    }
}
