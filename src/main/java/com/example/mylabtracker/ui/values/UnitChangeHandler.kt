/*
 * A string callback that copies each new unit value into the shared unit state.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.runtime.MutableState

class UnitChangeHandler(
    private val unit: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        unit.value = value
    }
}
