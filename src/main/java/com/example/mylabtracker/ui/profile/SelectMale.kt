/*
 * Sets the shared gender state to MALE, replacing any earlier choice.
 */
package com.example.mylabtracker.ui.profile

import androidx.compose.runtime.MutableState

internal class SelectMale(
    private val genderState: MutableState<Gender?>
) : Function0<Unit> {
    override fun invoke() {
        genderState.value = Gender.MALE
    }
}
