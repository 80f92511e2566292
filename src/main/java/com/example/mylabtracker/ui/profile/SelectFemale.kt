/*
 * Sets the shared gender state to FEMALE, replacing any earlier choice.
 */
package com.example.mylabtracker.ui.profile

import androidx.compose.runtime.MutableState

internal class SelectFemale(
    private val genderState: MutableState<Gender?>
) : Function0<Unit> {
    override fun invoke() {
        genderState.value = Gender.FEMALE
    }
}
