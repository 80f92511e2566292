/*
 * Renders a lab-values table on a rounded, elevated surface, split into a fixed left column and a
 * horizontally scrolling right area with a divider between them. Both halves draw from the same
 * remembered list of rows, indexed in the same order so row stripes match. The left side shows
 * each row's name and reference; the right side shows its values under date headers. The dates
 * come from the first row only, and rows line up across the halves only while every cell keeps one
 * line of text.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun AdvancedLabValuesTable() {

    // remember keeps this fixed three-row list across recompositions instead of rebuilding it each
    // time.
    val rows = remember {
        listOf(
            DummyRow(
                "H\u00e4moglobin",
                "13.5 \u2013 17.5 g/dl",
                listOf("14.5", "14.8", "15.0"),
                listOf("12.12.25", "10.12.25", "01.11.25")
            ),
            DummyRow(
                "CRP",
                "< 0.5 mg/dl",
                listOf("0.3", "0.8", "1.2"),
                listOf("12.12.25", "10.12.25", "01.11.25")
            ),
            DummyRow(
                "H\u00e4moglobin",
                "13.5 \u2013 17.5 g/dl",
                listOf("12.9", "13.0", "13.2"),
                listOf("12.12.25", "10.12.25", "01.11.25")
            )
        )
    }

    val shape = RoundedCornerShape(16.dp)

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        shape = shape,
        tonalElevation = 4.dp
    ) {
        Row(Modifier.fillMaxWidth()) {

            // LEFT FIXED COLUMN
            Column(Modifier.width(300.dp)) {
                // These two header cells stack vertically to match the two header rows on the
                // right, the Messwert row and the date row.
                HeaderCell("Wert")
                HeaderCell("Referenz")

                // The left and right columns are laid out separately. Rows line up only while
                // every left cell and right cell has the same height, so a label that wraps shifts
                // everything below it.
                // Name and reference share one row, as the values of a row do on the right.
                rows.forEachIndexed { index, row ->
                    Row {
                        // Each cell takes ZebraCell's default 150dp width, so the pair fills the
                        // 300dp column exactly.
                        ZebraCell(index) { Text(row.name) }
                        ZebraCell(index) { Text(row.reference) }
                    }
                }
            }

            VerticalDivider()

            // RIGHT SCROLLABLE AREA
            val hScroll = rememberScrollState()
            Column(Modifier.horizontalScroll(hScroll)) {

                Row {
                    (0..2).forEach {
                        HeaderCell("Messwert", width = 100.dp)
                    }
                }

                Row {
                    // Dates come only from the first row, and first() throws
                    // NoSuchElementException if rows is empty.
                    rows.first().dates.forEach {
                        HeaderCell(it, width = 100.dp)
                    }
                }

                rows.forEachIndexed { index, row ->
                    Row {
                        // Each value cell is 100dp wide, matching the header widths above, so
                        // values sit under their dates.
                        row.values.forEach { v ->
                            ZebraCell(index, width = 100.dp) { Text(v) }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun HeaderCell(text: String, width: Dp = 150.dp) {
    Box(
        Modifier
            .width(width)
            .padding(8.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Text(text, style = MaterialTheme.typography.labelLarge)
    }
}

@Composable
private fun ZebraCell(
    index: Int,
    width: Dp = 150.dp,
    content: @Composable () -> Unit
) {
    // Even indices use the plain surface and odd ones a faint tint, so rows 0, 1, 2 alternate as
    // plain, tinted, plain.
    val bg =
        if (index % 2 == 0)
            MaterialTheme.colorScheme.surface
        else
            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.25f)

    Box(
        Modifier
            .width(width)
            .background(bg)
            .padding(8.dp),
        contentAlignment = Alignment.TopStart
    ) { content() }
}

@Composable
private fun VerticalDivider() {
    // Draws a 1dp line in the primary color at half opacity, filling the height its parent gives
    // it.
    Box(
        Modifier
            .width(1.dp)
            .fillMaxHeight()
            .background(
                MaterialTheme.colorScheme.primary.copy(alpha = 0.5f)
            )
    )
}
