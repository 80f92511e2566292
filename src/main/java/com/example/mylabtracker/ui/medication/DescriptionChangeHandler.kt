package com.example.mylabtracker.ui.medication

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

/**
 * Text field callback that writes each edit straight into the description state.
 */
internal class DescriptionChangeHandler(
    private val description: MutableState<String>,
) : Lambda<Unit>(1), (String) -> Unit {
    override fun invoke(value: String) {
        setDescription(description, value)
    }

}
