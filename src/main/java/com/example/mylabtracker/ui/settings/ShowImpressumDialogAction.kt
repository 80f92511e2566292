/*
 * Opens the Impressum dialog by setting its Compose flag to true; it never clears it.
 */
package com.example.mylabtracker.ui.settings

import androidx.compose.runtime.MutableState

internal class ShowImpressumDialogAction(
    private val showImpressumDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showImpressumDialog.value = true
    }
}
