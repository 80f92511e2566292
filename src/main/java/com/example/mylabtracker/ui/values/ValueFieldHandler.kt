/*
 * Text change handler that stores each edit of the value field in its state, unparsed.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.runtime.MutableState

internal class ValueFieldHandler(private val value: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        value.value = it
    }
}
