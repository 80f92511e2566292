/*
 * Returns a click handler that hides the delete dialog by setting its flag to false.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

fun HideDeleteDialogAction(
    showDeleteDialog: MutableState<Boolean>
): () -> Unit {
    return { showDeleteDialog.value = false }
}
