package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState
import com.example.mylabtracker.data.medication.Medication
import com.example.mylabtracker.data.medication.MedicationDao
import java.time.LocalDate
import com.example.mylabtracker.ui.profile.ProfileManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles the save action for the medication entry.
 * Reads all mutable state values, builds the updated Medication entity,
 * and inserts (add mode) or updates it via the DAO. Calls onNavigateBack on success.
 */
internal class SaveMedicationAction(
    private val scope: CoroutineScope,
    private val medicationDao: MedicationDao,
    private val onNavigateBack: () -> Unit,
    private val medicationState: MutableState<Medication?>,
    private val nameState: MutableState<String>,
    private val dosageState: MutableState<String>,
    private val unitState: MutableState<String>,
    private val startDateState: MutableState<LocalDate>,
    private val hasEndDateState: MutableState<Boolean>,
    private val endDateState: MutableState<LocalDate?>,
    private val notesState: MutableState<String>,
    private val errorMessageState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                // Add mode has no loaded medication: a new one for the active profile is inserted.
                val medication = medicationState.value
                // A hidden end date is saved as null even if one was picked earlier; blank notes
                // are saved as null.
                val updatedMedication = (medication ?: Medication(
                    profileId = ProfileManager.activeProfile.value!!.id, name = "", dosage = "", unit = "",
                    startDate = startDateState.value, endDate = null, notes = null
                )).copy(
                    name = nameState.value,
                    dosage = dosageState.value,
                    unit = unitState.value,
                    startDate = startDateState.value,
                    endDate = if (hasEndDateState.value) endDateState.value else null,
                    notes = notesState.value.ifBlank { null }
                )
                if (medication == null) medicationDao.insert(updatedMedication) else medicationDao.update(updatedMedication)
                // Runs only after the write returns without throwing, so a failed save keeps the
                // screen open.
                onNavigateBack()
            } catch (e: Exception) {
                errorMessageState.value = "Fehler beim Speichern: ${e.message}"
            }
        }
    }
}
