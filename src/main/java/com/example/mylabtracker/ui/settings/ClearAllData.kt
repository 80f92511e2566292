/*
 * Wipes all database tables, then closes the delete dialog and navigates back, both only after the
 * wipe returns.
 */
package com.example.mylabtracker.ui.settings

import androidx.compose.runtime.MutableState
import com.example.mylabtracker.data.values.LabValueDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun clearAllData(
    db: LabValueDatabase,
    showDeleteDialog: MutableState<Boolean>,
    onNavigateBack: () -> Unit
) {
    // The wipe runs on the IO dispatcher while the caller suspends until it ends.
    withContext(Dispatchers.IO) {
        db.clearAllTables()
    }
    showDeleteDialog.value = false
    onNavigateBack()
}
