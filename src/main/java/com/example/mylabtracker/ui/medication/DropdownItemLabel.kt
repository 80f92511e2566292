package com.example.mylabtracker.ui.medication

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Label of one event type in the edit screen's dropdown. */
internal class DropdownItemLabel(
    private val label: String,
) {
    @Composable
    operator fun invoke() {
        Text(text = label)
    }
}
