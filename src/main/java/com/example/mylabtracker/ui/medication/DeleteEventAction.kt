/*
 * Deletes the event held in the edit screen's state through the DAO, then calls the navigate-back
 * callback.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState
import com.example.mylabtracker.data.medication.MedicalEvent
import com.example.mylabtracker.data.medication.MedicalEventDao

class DeleteEventAction(
    val onNavigateBack: () -> Unit,
    val editEventScreenEvent: MutableState<MedicalEvent?>,
    val medicalEventDao: MedicalEventDao
) {
    suspend operator fun invoke() {
        // A null event skips the delete, but navigating back still runs.
        editEventScreenEvent.value?.let { medicalEventDao.delete(it) }
        onNavigateBack()
    }
}
