/*
 * Opens the about dialog by setting its Compose flag to true; it never clears it.
 */
package com.example.mylabtracker.ui.settings

import androidx.compose.runtime.MutableState

internal class ShowAboutDialogAction(
    private val showAboutDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAboutDialog.value = true
    }
}
