/*
 * Holds the create-backup label as a RowScope lambda, matching the content slot of Material
 * buttons.
 */
package com.example.mylabtracker.ui.backup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object CreateBackupText {
    @JvmField
    val createBackupText: @Composable RowScope.() -> Unit = {
        Text("Backup erstellen")
    }
}
