/*
 * Returns a click handler that shows the delete dialog by setting its visibility flag to true.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

fun showDeleteDialogAction(
    showDeleteDialog: MutableState<Boolean>
): () -> Unit {
    return { 
        showDeleteDialog.value = true 
    }
}
