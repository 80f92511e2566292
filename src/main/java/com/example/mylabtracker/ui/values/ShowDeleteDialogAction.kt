/*
 * Opens the delete confirmation dialog by setting the shared flag that DeleteValueAction and
 * HideDeleteDialogAction reset.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.runtime.MutableState

internal class ShowDeleteDialogAction(
    private val showDeleteDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteDialogState.value = true
    }
}
