/*
 * Opens the Datenschutz dialog by setting its Compose flag to true; it never clears it.
 */
package com.example.mylabtracker.ui.settings

import androidx.compose.runtime.MutableState

internal class ShowDatenschutzDialogAction(
    private val showDatenschutzDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDatenschutzDialog.value = true
    }
}
