package com.example.mylabtracker.ui.values

import androidx.compose.runtime.MutableState

/**
 * Works as any two-string callback; only the second argument reaches the state.
 */
class ParameterNamePicker(
    private val parameterName: MutableState<String>
) : (String, String) -> Unit {
    // Only the display name is used; the first argument is ignored
    override fun invoke(ignored: String, displayName: String) {
        parameterName.value = displayName
    }
}
