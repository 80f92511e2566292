/*
 * Works like UnitChangeHandler: each string it receives replaces the shared unit state unchanged.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.runtime.MutableState

class UnitChangeListener(
    private val unit: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        unit.value = value
    }
}
