package com.example.mylabtracker.data.values

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.mylabtracker.ui.profile.ProfileManager
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Exposes the active profile's lab values and writes changes for that profile through the
 * repository.
 */
class LabValueViewModel(
    private val repository: LabValueRepository
) : ViewModel() {

    // 1. Store the ID of the currently active profile in state
    // This allows us to trigger flow changes when the profile is switched.
    private val activeProfileId: StateFlow<String?> = ProfileManager.activeProfile
        .map { it?.id }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // 2. Use flatMapLatest to switch data sources when activeProfileId changes.
    val valuesForActiveProfile: Flow<List<LabValue>> = activeProfileId
        .filterNotNull()
        // When the active ID changes, it re-queries the repository and updates the Flow.
        .flatMapLatest { profileId ->
            repository.valuesForProfile(profileId)
        }

    // Add value function
    fun addValue(
        name: String,
        value: String,
        unit: String?,
        date: LocalDate
    ) {
        // With no active profile, including before the first profile emission arrives, the new
        // value is silently dropped.
        val profileId = activeProfileId.value ?: return

        // Text fields are trimmed; a null unit stays null, while a blank unit becomes an empty
        // string.
        val newValue = LabValue(
            profileId = profileId,
            name = name.trim(),
            value = value.trim(),
            unit = unit?.trim(),
            date = date
        )
        // Writes run in viewModelScope, so they are cancelled if the ViewModel is cleared first.
        viewModelScope.launch {
            repository.insert(newValue)
        }
    }

    // Delete value function
    fun deleteValue(labValue: LabValue) {
        viewModelScope.launch {
            repository.delete(labValue)
        }
    }

    // Update value function
    fun updateValue(labValue: LabValue) {
        viewModelScope.launch {
            repository.update(labValue)
        }
    }
}
