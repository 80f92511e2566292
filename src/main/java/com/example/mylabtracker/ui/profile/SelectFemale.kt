package com.example.mylabtracker.ui.profile

import androidx.compose.runtime.MutableState

internal class SelectFemale(
    private val genderDelegate: MutableState<Gender?>
) : Function0<Unit> {
    /**
     * Overwrites any previous choice, so the two selectors stay mutually exclusive.
     */
    override fun invoke() {
        genderDelegate.value = Gender.FEMALE
    }
}
