/*
 * Composable label text for the end date button, formatted by the injected formatter.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** Label of the add screen's end date button. */
internal class EndDateButtonLabel(
    private val dateFormatter: DateTimeFormatter,
    private val endDate: MutableState<LocalDate>,
) {
    @Composable
    operator fun invoke() {
        // Reading endDate.value during composition makes this label recompose whenever the end
        // date state changes.
        Text(text = "📅 Enddatum: ${endDate.value.format(dateFormatter)}")
    }
}
