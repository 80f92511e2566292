/*
 * Hides the delete confirmation dialog by resetting its shared visibility flag, without deleting
 * anything.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.runtime.MutableState

internal class HideDeleteDialogAction(
    private val showDeleteDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteDialogState.value = false
    }
}
