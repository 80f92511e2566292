package com.example.mylabtracker.data.parameters

import kotlinx.serialization.Serializable

/**
 * Referenzbereich für einen Laborparameter
 */
@Serializable
data class ReferenceRange(
    val sex: String,
    val age_min_years: Double?,
    val age_max_years: Double?,
    val low: Double?,
    val high: Double?,
    val note: String = ""
) {
    /**
     * Prüft, ob dieser Referenzbereich für das gegebene User-Profil anwendbar ist.
     */
    fun isApplicable(userSex: String, ageYears: Int): Boolean {
        // "all" matches either sex; any other value must equal userSex exactly, including case.
        val sexMatches = sex == "all" || sex == userSex
        // Both age limits are inclusive, and a null limit leaves that side open, so a range with
        // no limits applies at every age.
        val ageMatches = (age_min_years == null || ageYears >= age_min_years) &&
                       (age_max_years == null || ageYears <= age_max_years)
        return sexMatches && ageMatches
    }

    /**
     * Prüft, ob ein Wert innerhalb des Referenzbereichs liegt.
     */
    fun isInRange(value: Double): Boolean {
        return if (low == null || high == null) {
            true // Wenn keine komplette Range definiert ist, gelten alle Werte als OK
        } else {
            // Both limits count as inside the range.
            value >= low && value <= high
        }
    }

    /**
     * Formatiert den Referenzbereich als String.
     */
    fun formatRange(): String {
        return when {
            low != null && high != null -> "$low - $high"
            low != null -> "> $low"
            high != null -> "< $high"
            else -> "Kein Bereich definiert"
        }
    }
}
