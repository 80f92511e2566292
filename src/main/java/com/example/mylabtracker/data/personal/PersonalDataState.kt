/*
 * UI snapshot: edited data, its completeness, and whether errors show.
 */
package com.example.mylabtracker.data.personal

data class PersonalDataState(
    val data: PersonalData = PersonalData(),
    val isComplete: Boolean = false,
    val showErrors: Boolean = false
)
