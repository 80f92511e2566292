/*
 * Opens the AGB dialog by setting its Compose flag to true; it never clears it.
 */
package com.example.mylabtracker.ui.settings

import androidx.compose.runtime.MutableState

internal class ShowAgbDialogAction(
    private val showAgbDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAgbDialog.value = true
    }
}
