/*
 * Holds the share-backup label as a RowScope lambda for a Material button's content slot.
 */
package com.example.mylabtracker.ui.backup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ShareBackupText {
    @JvmField
    val shareBackupText: @Composable RowScope.() -> Unit = {
        Text("Backup teilen")
    }
}
