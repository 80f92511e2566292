package com.example.mylabtracker.ui.profile

import androidx.compose.runtime.MutableState

internal class SelectMale(
    private val genderDelegate: MutableState<Gender?>
) : Function0<Unit> {
    /**
     * Overwrites any previous choice; repeated calls leave MALE set.
     */
    override fun invoke() {
        genderDelegate.value = Gender.MALE
    }
}
