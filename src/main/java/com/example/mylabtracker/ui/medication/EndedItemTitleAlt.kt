/*
 * Draws the same heading as EndedItemTitle, a 12 dp spacer and then a bold titleMedium title, into
 * the calling lazy list item.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
private fun LazyItemScope.EndedItemTitleAlt() {
    // The spacer comes before the text, so the space sits above the heading rather than below it.
    Spacer(Modifier.height(12.dp))
    Text("Beendet", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
}
