/*
 * Appends a digit to the birth-year text kept in Compose state, up to four characters.
 */
package com.example.mylabtracker.ui.profile

import androidx.compose.runtime.MutableState

internal class AppendBirthYearDigit(
    private val birthYearState: MutableState<String>
) : Function1<Int, Unit> {
    override fun invoke(i: Int) {
        if (birthYearState.value.length < 4) {
            // String plus Int appends the number's decimal text, so "19" plus 8 becomes "198".
            birthYearState.value += i
        }
    }
}
