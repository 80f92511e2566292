package com.example.mylabtracker.ui.medication

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/**
 * Cancel button for the end-date picker. It only clears the visibility flag, so a date picked in
 * the picker state is never applied from here.
 */
internal class EndDateCancelButton(
    private val showEndDatePicker: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = {
            showEndDatePicker.value = false
        },
            modifier = Modifier,
            enabled = true,
            shape = ButtonDefaults.textShape,
            colors = ButtonDefaults.textButtonColors(),
            elevation = null,
            border = null,
            contentPadding = ButtonDefaults.TextButtonContentPadding,
            interactionSource = null,
            content = { Text("Abbrechen") },
        )
    }
}
