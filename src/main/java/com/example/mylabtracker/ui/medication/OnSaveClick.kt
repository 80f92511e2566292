/*
 * Builds the save handler for a medical event form. It checks the active profile, the description
 * and the date range against the passed Compose states. It reports the first failure through the
 * error message and error flag. Otherwise it inserts a new MedicalEvent through the DAO in a
 * coroutine on the given scope, then navigates back. Each call of the returned lambda rereads the
 * states, so the handler can be built once and still see current input.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.mylabtracker.data.medication.EventType
import com.example.mylabtracker.data.medication.MedicalEvent
import com.example.mylabtracker.data.medication.MedicalEventDao
import com.example.mylabtracker.ui.profile.Profile
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun onSaveClick(
    scope: CoroutineScope,
    activeProfileState: State<Profile?>,
    errorMessageState: MutableState<String>,
    showErrorState: MutableState<Boolean>,
    descriptionState: MutableState<String>,
    hasEndDateState: MutableState<Boolean>,
    endDateState: MutableState<LocalDate>,
    dateState: MutableState<LocalDate>,
    medicalEventDao: MedicalEventDao,
    onNavigateBack: () -> Unit,
    selectedTypeState: MutableState<EventType>,
    notesState: MutableState<String>
): () -> Unit {
    return {
        val activeProfile = activeProfileState.value
        // Checks run in a fixed order and stop at the first failure, so only one message shows at
        // a time. The error flag is only ever set here, never cleared.
        if (activeProfile == null) {
            errorMessageState.value = "Kein Profil aktiv"
            showErrorState.value = true
        } else {
            if (descriptionState.value.isBlank()) {
                errorMessageState.value = "Beschreibung fehlt"
                showErrorState.value = true
            } else {
                val endDate = endDateState.value
                val startDate = dateState.value
                // isBefore is strict: an end date equal to the start passes, and one a day earlier
                // fails. With hasEndDate off, the end date is not checked at all.
                if (hasEndDateState.value && endDate.isBefore(startDate)) {
                    errorMessageState.value = "Enddatum liegt vor Startdatum"
                    showErrorState.value = true
                } else {
                    scope.launch {
                        // The profile and dates checked above are saved, whatever the states hold
                        // when the coroutine runs
                        // Without an end date the event stores null, whatever endDateState holds.
                        val endDateOrNull = if (hasEndDateState.value) {
                            endDate
                        } else {
                            null
                        }
                        val trimmedDescription = descriptionState.value.trim()
                        val trimmedNotes = notesState.value.trim()
                        // Whitespace-only notes become null, so "  " is stored as null and " x "
                        // is stored as "x".
                        val notesOrNull = if (trimmedNotes.isBlank()) {
                            null
                        } else {
                            trimmedNotes
                        }
                        val newEvent = MedicalEvent(
                            id = 0L,
                            profileId = activeProfile.id,
                            date = startDate,
                            endDate = endDateOrNull,
                            type = selectedTypeState.value,
                            description = trimmedDescription,
                            notes = notesOrNull
                        )
                        medicalEventDao.insert(newEvent)
                        // Navigation runs only after insert returns in the same coroutine, so if
                        // insert throws, the screen stays open.
                        onNavigateBack()
                    }
                }
            }
        }
    }
}
