/*
 * Keeps the edited PersonalData in a StateFlow seeded from the repository. updateData replaces the
 * draft and hides errors. save persists the draft, then turns errors on so the UI can flag missing
 * required fields.
 */
package com.example.mylabtracker.data.personal

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * ViewModel zur Kapselung der Repository-Aufrufe.
 * Hält den UI-Zustand (StateFlow) und bietet Methoden zum Speichern.
 */
class PersonalDataViewModel(
    private val repository: PersonalDataRepository
) : ViewModel() {
    /**
     * load and isComplete each read storage, so construction does two reads on the creating
     * thread.
     */
    private val _state = MutableStateFlow(
        PersonalDataState(
            data = repository.load() ?: PersonalData(),
            isComplete = repository.isComplete(),
            showErrors = false
        )
    )
    val state: StateFlow<PersonalDataState> = _state

    fun updateData(updated: PersonalData) {
        _state.update { current ->
            current.copy(
                data = updated,
                isComplete = updated.isComplete(),
                showErrors = false
            )
        }
    }

    fun save() {
        // Incomplete data is saved too; completeness only sets the flags below.
        repository.save(_state.value.data)
        _state.update { current ->
            current.copy(
                showErrors = true,
                isComplete = current.data.isComplete()
            )
        }
    }
}
