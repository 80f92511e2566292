/*
 * Loads one lab parameter's history for one profile and publishes it as a single immutable UiState
 * through a StateFlow. load checks its inputs on the caller's thread, then continues on
 * Dispatchers.IO. There it picks a reference range from the parameter catalog, turns stored text
 * values into numbers rated against that range, and reads medications and events from the first
 * emission of their flows. A missing profile, success or thrown error each replaces the whole
 * state instead of copying it, so fields from an earlier load do not carry over. Only the newest
 * load job is kept, and the private helpers change no state.
 */
package com.example.mylabtracker.ui.charts

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.mylabtracker.data.medication.MedicalEvent
import com.example.mylabtracker.data.medication.Medication
import com.example.mylabtracker.data.parameters.LabParameter
import com.example.mylabtracker.data.parameters.ReferenceRange
import com.example.mylabtracker.data.values.LabValue
import com.example.mylabtracker.data.values.LabValueDatabase
import com.example.mylabtracker.ui.profile.Profile
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

/**
 * ViewModel für den Parameter-Detail-Screen.
 *
 * Lädt für EINEN Laborparameter (z. B. "HbA1c") des aktiven Profils:
 *  - alle Messwerte (sortiert nach Datum, falls als Zahl auswertbar)
 *  - Referenzwerte (min/max passend zu Geschlecht + Alter des Profils)
 *  - alle aktiven Medikamente und alle medizinischen Ereignisse des Profils
 */
class ParameterDetailViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Starts with isLoading true, so the screen shows loading before the first load; referenceLow
     * and referenceHigh stay null when no catalog entry or range matches.
     */
    data class UiState(
        val isLoading: Boolean = true,
        val parameterName: String = "",
        val profileDisplayName: String = "",
        val referenceLow: Double? = null,
        val referenceHigh: Double? = null,
        val values: List<ValuePoint> = emptyList(),
        val medications: List<Medication> = emptyList(),
        val events: List<MedicalEvent> = emptyList(),
        val error: String? = null
    )

    /**
     * Only values whose text parses as a number become points; status is that number rated against
     * the chosen range.
     */
    data class ValuePoint(
        val date: LocalDate,
        val value: Double,
        val status: ValueStatus
    )

    /**
     * UNKNOWN is used when either range bound is missing, even if the other one is known.
     */
    enum class ValueStatus { IN_RANGE, ABOVE_RANGE, BELOW_RANGE, UNKNOWN }

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * Lazy, so the database is first opened inside the load coroutine on the IO dispatcher rather
     * than at construction.
     */
    private val db by lazy { LabValueDatabase.getDatabase(getApplication()) }

    /**
     * Holds the most recent load so the next call can cancel it.
     */
    private var loadJob: Job? = null

    /**
     * Lädt alle Daten für EINEN Parameter und das übergebene Profil.
     * Ist parameterName leer, wird der Fehlerzustand gesetzt.
     */
    fun load(parameterName: String, profile: Profile?) {
        // A whitespace-only name also counts as blank, and the state is replaced rather than
        // copied, dropping any earlier values.
        if (parameterName.isBlank()) {
            _uiState.value = UiState(
                isLoading = false,
                parameterName = "",
                error = "Kein Parameter angegeben."
            )
            return
        }
        // copy keeps the previous values, medications and events visible while the new load runs.
        _uiState.value = _uiState.value.copy(
            isLoading = true,
            parameterName = parameterName,
            error = null
        )

        // A new load cancels the one still running, so an older load cannot finish last.
        loadJob?.cancel()
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                // The null check runs inside the coroutine, after the loading state was set, so
                // the screen briefly shows loading before this error.
                if (profile == null) {
                    _uiState.value = UiState(
                        isLoading = false,
                        parameterName = parameterName,
                        profileDisplayName = "",
                        error = "Kein aktives Profil."
                    )
                    return@launch
                }
                val profileId = profile.id
                // Example: name "A" with a blank lastName gives "A"; with lastName "B" it gives "A
                // B".
                val profileDisplayName = buildString {
                    append(profile.name)
                    if (profile.lastName.isNotBlank()) {
                        append(" "); append(profile.lastName)
                    }
                }

                // 1) Referenzwerte (passend zu Geschlecht + Alter) ermitteln
                val catalog = db.labParameterDao().getAllParametersOnce()
                // Exact, case-sensitive match on the German name; no match leaves both bounds null
                // and every point UNKNOWN.
                val parameter = catalog.firstOrNull { it.name_de == parameterName }
                // Age counts calendar years only, so it is the same before and after the birthday;
                // a birthYear in the future is clamped to 0.
                val age = calculateAgeYears(profile.birthYear)
                // Range sex strings are lowercased for the comparison too, except the literal
                // "all", which must match exactly.
                val sexLower = profile.gender.name.lowercase()
                val (refLow, refHigh) = findApplicableRefMinMax(parameter, sexLower, age)

                // 2) Werte des Profils für diesen Parameter laden und einstufen
                val rawValues = db.labValueDao().getValuesByParameter(profileId, parameterName)
                // Unparseable values are dropped before sorting, so the chart gets only numeric
                // points in date order.
                val points = rawValues
                    .mapNotNull { lv -> toValuePoint(lv, refLow, refHigh) }
                    .sortedBy { it.date }

                // 3) Medikamente & Ereignisse des Profils laden
                val medications = db.medicationDao()
                    .getActiveForProfile(profileId).firstOrEmpty()
                val events = db.medicalEventDao()
                    .getAllForProfile(profileId).firstOrEmpty()

                _uiState.value = UiState(
                    isLoading = false,
                    parameterName = parameterName,
                    profileDisplayName = profileDisplayName,
                    referenceLow = refLow,
                    referenceHigh = refHigh,
                    values = points,
                    medications = medications,
                    events = events,
                    error = null
                )
            } catch (e: Throwable) {
                // Any failure from the DAOs or from parsing replaces the whole state and shows the
                // exception message or a generic fallback.
                _uiState.value = UiState(
                    isLoading = false,
                    parameterName = parameterName,
                    error = e.message ?: "Unbekannter Fehler"
                )
            }
        }
    }

    // ============================================================
    // Hilfsfunktionen
    // ============================================================

    private fun calculateAgeYears(birthYear: Int): Int =
        maxOf(0, LocalDate.now().year - birthYear)

    /**
     * Returns the first range in catalog order whose sex and age bounds fit. Bounds are inclusive,
     * so age 18 fits both a range with age_max_years 18 and one with age_min_years 18, and the
     * earlier of the two wins.
     */
    private fun findApplicableRefMinMax(
        parameter: LabParameter?,
        sexLower: String,
        ageYears: Int
    ): Pair<Double?, Double?> {
        if (parameter == null) return null to null
        val match: ReferenceRange? = parameter.reference_ranges.firstOrNull { rr: ReferenceRange ->
            val sexOk = rr.sex == "all" || rr.sex.lowercase() == sexLower
            val ageMin = rr.age_min_years
            val ageMinOk = ageMin == null || ageYears >= ageMin
            val ageMax = rr.age_max_years
            val ageMaxOk = ageMax == null || ageYears <= ageMax
            sexOk && ageMinOk && ageMaxOk
        }
        // Each bound can be null on its own if the matched range leaves it out.
        return match?.low to match?.high
    }

    /**
     * Example: "5,7" becomes 5.7, while text such as "<5" fails to parse, so null is returned and
     * the value is skipped.
     */
    private fun toValuePoint(labValue: LabValue, refLow: Double?, refHigh: Double?): ValuePoint? {
        // Komma wie Punkt interpretieren
        val num = labValue.value.replace(",", ".").toDoubleOrNull() ?: return null
        // Values equal to a bound count as in range: with low 4.0 and high 6.0, 4.0 is IN_RANGE
        // and 6.1 is ABOVE_RANGE.
        val status = if (refLow != null && refHigh != null) {
            when {
                num < refLow -> ValueStatus.BELOW_RANGE
                num > refHigh -> ValueStatus.ABOVE_RANGE
                else -> ValueStatus.IN_RANGE
            }
        } else {
            ValueStatus.UNKNOWN
        }
        return ValuePoint(date = labValue.date, value = num, status = status)
    }

    companion object {
        /** Formatiert eine Zahl je nach Größenordnung mit 0 bis 3 Nachkommastellen */
        fun formatNumber(v: Double): String = when {
            // The thresholds test the absolute value, so -1500 prints as "-1500" and 12.3456 as
            // "12.35". format uses the default locale, so the decimal separator may be a comma.
            kotlin.math.abs(v) >= 1000 -> "%.0f".format(v)
            kotlin.math.abs(v) >= 100 -> "%.1f".format(v)
            kotlin.math.abs(v) >= 10 -> "%.2f".format(v)
            else -> "%.3f".format(v)
        }
    }
}

/** Erste Liste des Flows oder eine leere Liste, falls der Flow nichts liefert */
private suspend fun <T> Flow<List<T>>.firstOrEmpty(): List<T> =
    firstOrNull().orEmpty()
