/*
 * Builds row content that shows the chosen date as a text label, formatted with the given
 * formatter.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.LocalDate
import java.time.format.DateTimeFormatter

fun dateLabel(
    dateFormatter: DateTimeFormatter,
    dateState: MutableState<LocalDate>
): @Composable RowScope.() -> Unit {
    return {
        // Reading dateState inside the composable lambda makes the label recompose whenever the
        // date changes.
        val formattedDate = dateState.value.format(dateFormatter)
        Text("\uD83D\uDCC5 Datum: $formattedDate")
    }
}
