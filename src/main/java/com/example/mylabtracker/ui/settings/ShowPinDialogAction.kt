/*
 * Opens the PIN dialog by setting its Compose flag to true; it never clears it.
 */
package com.example.mylabtracker.ui.settings

import androidx.compose.runtime.MutableState

internal class ShowPinDialogAction(
    private val showPinDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showPinDialog.value = true
    }
}
