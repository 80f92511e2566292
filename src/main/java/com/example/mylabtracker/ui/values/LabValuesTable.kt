/*
 * Renders a card of lab values: a short message when the list is empty, otherwise a lazily
 * scrolled table with a header row and one clickable row per value. Each row shows the name, the
 * value with its unit when present, and the date. A tap passes that value's id to the caller's
 * callback. The composable keeps no state of its own apart from a remembered date formatter.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.mylabtracker.data.values.LabValue
import java.time.format.DateTimeFormatter

@Composable
fun LabValuesTable(
    values: List<LabValue>,
    modifier: Modifier = Modifier,
    onRowClick: (id: Long) -> Unit = {}
) {
    // remember keeps one formatter across recompositions instead of building a new one on each
    // pass. The pattern prints a two-digit day, a two-digit month and a four-digit year, separated
    // by dots.
    val formatter = remember { DateTimeFormatter.ofPattern("dd.MM.yyyy") }

    Surface(
        modifier = modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 4.dp
    ) {
        // The message replaces the whole LazyColumn, so the header row never appears without data
        // under it.
        if (values.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
            ) {
                Text(
                    text = "Noch keine Werte vorhanden.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp)
            ) {
                // The header is a single lazy item, so it scrolls away with the rows. Its weighted
                // label mirrors the weighted column in each row, which keeps "Datum" aligned with
                // the dates on the right.
                item {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(bottom = 6.dp)
                    ) {
                        Text(
                            text = "Bezeichnung",
                            modifier = Modifier.weight(1f),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                        Spacer(Modifier.width(12.dp))
                        Text(
                            text = "Datum",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    Divider()
                }

                // Keying by id keeps row identity stable when the list changes order or contents.
                // Ids must be unique within the list, because LazyColumn throws on duplicate keys.
                // clickable comes before padding in the chain, so the padded area also responds to
                // taps.
                items(items = values, key = { it.id }) { v ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onRowClick(v.id) }
                            .padding(vertical = 10.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The weight gives the name and value column all leftover width. This pins
                        // the date to the trailing edge, and a long name wraps instead of pushing
                        // the date out.
                        Column(Modifier.weight(1f)) {
                            Text(
                                text = v.name,
                                style = MaterialTheme.typography.bodyLarge
                            )
                            Text(
                                text = buildString {
                                    append(v.value)
                                    // A unit is appended only when it is non-null and not blank.
                                    // Value 5.2 with unit "mg/dl" reads "5.2 mg/dl", while a null
                                    // or blank unit gives just "5.2" with no trailing space.
                                    if (!v.unit.isNullOrBlank()) {
                                        append(" ")
                                        append(v.unit)
                                    }
                                },
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                        Spacer(Modifier.width(12.dp))
                        Text(
                            text = v.date.format(formatter),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // A divider follows every row, including the last. It is tinted primary at 20%
                    // alpha, unlike the default-coloured divider under the header.
                    Divider(
                        color = MaterialTheme.colorScheme.primary.copy(alpha = 0.2f),
                        thickness = 1.dp
                    )
                }
            }
        }
    }
}
