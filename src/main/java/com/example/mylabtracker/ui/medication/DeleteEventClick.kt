/*
 * Turns the delete into a plain () -> Unit click callback: each call launches a coroutine in the
 * given scope that runs DeleteEventAction, so the click itself returns at once.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState
import com.example.mylabtracker.data.medication.MedicalEvent
import com.example.mylabtracker.data.medication.MedicalEventDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DeleteEventClick(
    val scope: CoroutineScope,
    val onNavigateBack: () -> Unit,
    val editEventScreenEvent: MutableState<MedicalEvent?>,
    val medicalEventDao: MedicalEventDao
) : () -> Unit {
    override operator fun invoke() {
        scope.launch {
            DeleteEventAction(onNavigateBack, editEventScreenEvent, medicalEventDao).invoke()
        }
    }
}
