package com.example.mylabtracker.data.personal

import java.time.LocalDate

/**
 * Datenstruktur für persönliche Stammdaten.
 * fullName, birthDate, gender sind Pflichtfelder.
 */
data class PersonalData(
    val fullName: String = "",
    val birthDate: LocalDate? = null,
    val gender: Gender? = null,
    val doctor: String? = null,
    val diagnoses: String? = null
) {
    /**
     * A blank or whitespace-only name counts as missing; doctor and diagnoses are optional.
     */
    fun isComplete(): Boolean {
        return fullName.isNotBlank() && birthDate != null && gender != null
    }
}
