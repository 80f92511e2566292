package com.example.mylabtracker.ui.values

import androidx.compose.runtime.MutableState

class ValueInputFilter(
    private val value: MutableState<String>
) : (String) -> Unit {
    // Accepts only digits with at most one decimal point
    override fun invoke(newValue: String) {
        // A lone "." passes; rejected input such as "1,5" keeps the old value.
        if (newValue.isEmpty() || newValue.matches(Regex("^\\d*\\.?\\d*$"))) {
            value.value = newValue
        }
    }
}
