/*
 * Holds the import-backup label as a RowScope composable lambda, shaped for a Material button's
 * content.
 */
package com.example.mylabtracker.ui.backup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ImportBackupText {
    @JvmField
    val importBackupText: @Composable RowScope.() -> Unit = {
        Text("Backup importieren")
    }
}
