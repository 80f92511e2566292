package com.example.mylabtracker.ui.profile

import java.util.UUID

/**
 * Data class representing a single user profile.
 *
 * [id] defaults to a random UUID assigned at creation.
 * [diagnoses] is a list of user-added disease names.
 */
data class Profile(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val lastName: String = "",
    val gender: Gender,
    val birthYear: Int,
    val height: Int? = null,
    val weight: Double? = null,
    val diagnoses: List<String> = emptyList()
) {
    /** Returns true if the name is filled in and the birth year lies in 1900..2024. */
    val isComplete: Boolean
        get() = name.isNotBlank() &&
                birthYear in 1900..2024
}
