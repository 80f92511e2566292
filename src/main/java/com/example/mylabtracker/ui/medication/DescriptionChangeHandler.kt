/*
 * Writes each new description text into the shared description state that the handler is built
 * around.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState

internal class DescriptionChangeHandler(
    private val description: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        description.value = value
    }

}
