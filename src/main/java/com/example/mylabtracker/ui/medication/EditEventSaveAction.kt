/*
 * Returns a click handler that saves edits to a medical event. The save runs in a coroutine on the
 * given scope. It copies the current event with the edited type, date, description and notes, then
 * writes it through the DAO. On success it navigates back. Any exception instead leaves the screen
 * open and puts an error text into the error state.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState
import com.example.mylabtracker.data.medication.EventType
import com.example.mylabtracker.data.medication.MedicalEvent
import com.example.mylabtracker.data.medication.MedicalEventDao
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun editEventSaveAction(
    scope: CoroutineScope,
    medicalEventDao: MedicalEventDao,
    onNavigateBack: () -> Unit,
    eventState: MutableState<MedicalEvent?>,
    selectedTypeState: MutableState<EventType>,
    dateState: MutableState<LocalDate?>,
    descriptionState: MutableState<String>,
    notesState: MutableState<String>,
    errorMessageState: MutableState<String?>
): () -> Unit {
    return {
        // All state values are read when the coroutine runs, not when the handler is built.
        scope.launch {
            try {
                // A null event or date makes !! throw, and the catch reports it like any save
                // failure.
                // Blank notes are stored as null
                val updatedEvent = eventState.value!!.copy(
                    type = selectedTypeState.value,
                    date = dateState.value!!,
                    description = descriptionState.value,
                    notes = if (notesState.value.isBlank()) null else notesState.value
                )
                medicalEventDao.update(updatedEvent)
                // This is reached only if the update did not throw.
                onNavigateBack()
            } catch (e: Exception) {
                // If the exception has no message, the template writes "null" after the prefix.
                errorMessageState.value = "Fehler beim Speichern: ${e.message}"
            }
        }
    }
}
