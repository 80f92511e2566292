package com.example.mylabtracker.data.parameters

import androidx.compose.ui.graphics.Color
import com.example.mylabtracker.ui.profile.Gender
import com.example.mylabtracker.ui.profile.Profile
import java.time.LocalDate

/**
 * Hilfsklasse für die Referenzbereich-Logik
 */
object ReferenceRangeHelper {

    /**
     * Berechnet das Alter aus dem Geburtsjahr.
     */
    fun calculateAge(birthYear: Int): Int {
        // Only calendar years are subtracted, so before this year's birthday the result is one
        // more than the completed years.
        val currentYear = LocalDate.now().year
        return currentYear - birthYear
    }

    /**
     * Konvertiert Gender enum zu String für Lab-Parameter kompatibilität.
     */
    private fun genderToString(gender: Gender): String {
        return when (gender) {
            Gender.MALE -> "male"
            Gender.FEMALE -> "female"
        }
    }

    /**
     * Findet den passenden Referenzbereich basierend auf dem User-Profil.
     */
    fun findApplicableRange(
        parameter: LabParameter,
        gender: Gender,
        ageYears: Int
    ): ReferenceRange? {
        // Lowercase strings, because ReferenceRange.isApplicable compares sex by exact equality.
        val sexString = genderToString(gender)
        return parameter.getApplicableRange(sexString, ageYears)
    }

    /**
     * Prüft, ob ein Wert im Referenzbereich liegt; ohne Referenzbereich gilt er als normal.
     */
    fun isInRange(
        value: Double,
        range: ReferenceRange?
    ): Boolean {
        // A missing range counts as in range, whereas getValueStatus reports UNKNOWN for it.
        return range?.isInRange(value) ?: true
    }

    /**
     * Berechnet den Status eines Werts basierend auf dem Referenzbereich.
     */
    fun getValueStatus(value: Double, range: ReferenceRange?): ValueStatus {
        if (range == null) return ValueStatus.UNKNOWN
        // A value can only be classified when the range has at least one limit.
        if (range.low == null && range.high == null) return ValueStatus.UNKNOWN

        // Nur untere Grenze definiert
        if (range.low != null && range.high == null) {
            return when {
                value >= range.low -> ValueStatus.NORMAL
                // Within 10% below the limit is only slightly low: for low 4.0, values from 3.6 up
                // to below 4.0 give SLIGHTLY_LOW.
                value >= range.low * 0.9 -> ValueStatus.SLIGHTLY_LOW
                else -> ValueStatus.LOW
            }
        }

        // Nur obere Grenze definiert
        if (range.low == null && range.high != null) {
            return when {
                value <= range.high -> ValueStatus.NORMAL
                // Up to 10% above the limit is slightly high: for high 5.0, values above 5.0 up to
                // 5.5 give SLIGHTLY_HIGH.
                value <= range.high * 1.1 -> ValueStatus.SLIGHTLY_HIGH
                else -> ValueStatus.HIGH
            }
        }

        // Beide Grenzen definiert
        if (range.low != null && range.high != null) {
            // A NaN value fails every comparison and ends in UNKNOWN.
            return when {
                value >= range.low && value <= range.high -> ValueStatus.NORMAL
                value < range.low && value >= range.low * 0.9 -> ValueStatus.SLIGHTLY_LOW
                value < range.low * 0.9 -> ValueStatus.LOW
                value > range.high && value <= range.high * 1.1 -> ValueStatus.SLIGHTLY_HIGH
                value > range.high * 1.1 -> ValueStatus.HIGH
                else -> ValueStatus.UNKNOWN
            }
        }

        // Still required because the compiler does not treat the three checks above as exhaustive.
        return ValueStatus.UNKNOWN
    }

    /**
     * Status eines Laborwerts im Vergleich zum Referenzbereich.
     */
    enum class ValueStatus {
        NORMAL,         // Innerhalb des Referenzbereichs
        SLIGHTLY_LOW,   // Leicht unter dem Referenzbereich
        SLIGHTLY_HIGH,  // Leicht über dem Referenzbereich
        LOW,            // Deutlich unter dem Referenzbereich
        HIGH,           // Deutlich über dem Referenzbereich
        UNKNOWN         // Nicht bestimmbar (z.B. kein Referenzbereich definiert)
    }

    /**
     * Farbwerte für die Visualisierung von Laborwerten.
     */
    object ValueColors {
        val Normal = Color(0xFF4CAF50)           // Grün
        val SlightlyAbnormal = Color(0xFFFFA726) // Orange
        val Abnormal = Color(0xFFF44336)         // Rot
        val Unknown = Color(0xFF9E9E9E)          // Grau
    }

    /**
     * Bestimmt die Farbe eines Werts basierend auf seinem Status.
     */
    fun getColorForStatus(status: ValueStatus): Color {
        return when (status) {
            ValueStatus.NORMAL -> ValueColors.Normal
            // Direction is dropped: low and high deviations of the same degree share one color.
            ValueStatus.SLIGHTLY_LOW, ValueStatus.SLIGHTLY_HIGH -> ValueColors.SlightlyAbnormal
            ValueStatus.LOW, ValueStatus.HIGH -> ValueColors.Abnormal
            ValueStatus.UNKNOWN -> ValueColors.Unknown
        }
    }

    /**
     * Komfortfunktion, um für ein komplettes Profil den Status eines Laborwerts zu ermitteln.
     */
    fun getValueStatusForProfile(
        value: Double,
        parameter: LabParameter,
        profile: Profile
    ): ValueStatus {
        // Age comes from the birth year alone, as in calculateAge.
        val age = calculateAge(profile.birthYear)
        val range = findApplicableRange(parameter, profile.gender, age)
        return getValueStatus(value, range)
    }

    /**
     * Formatieren eines Referenzbereichs für die UI-Anzeige.
     */
    fun formatRange(range: ReferenceRange?): String {
        return range?.formatRange() ?: "Kein Referenzbereich"
    }

    /**
     * Status-Text für UI-Anzeige.
     */
    fun getStatusText(status: ValueStatus): String {
        return when (status) {
            ValueStatus.NORMAL -> "Normal"
            ValueStatus.SLIGHTLY_LOW -> "Leicht niedrig"
            ValueStatus.SLIGHTLY_HIGH -> "Leicht erhöht"
            ValueStatus.LOW -> "Zu niedrig"
            ValueStatus.HIGH -> "Zu hoch"
            ValueStatus.UNKNOWN -> "Unbekannt"
        }
    }

    /**
     * Berechnet die relative Position innerhalb des Referenzbereichs (für Graphen).
     * Wert 0.0-1.0 für Position innerhalb des Bereichs, >1.0 für über dem Bereich,
     * <0.0 für unter dem Bereich
     */
    fun getPositionInRange(value: Double, range: ReferenceRange?): Float {
        if (range == null || range.low == null || range.high == null) return 0.5f
        // Avoids division by zero or an inverted scale when the limits are equal or swapped.
        if (range.high <= range.low) return 0.5f

        // Example: low 4, high 6 and value 7 give 1.5; value 3 gives -0.5.
        val position = (value - range.low) / (range.high - range.low)
        // Every value below low maps to 0.0, and anything more than twice the span above low maps
        // to 2.0.
        return position.toFloat().coerceIn(0.0f, 2.0f) // Begrenzen für Visualisierung
    }
}
