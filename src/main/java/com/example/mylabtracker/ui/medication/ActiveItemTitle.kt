/*
 * Draws a bold heading for the active section inside a lazy list item.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
private fun LazyItemScope.ActiveItemTitle() {
    // FontWeight.Bold overrides whatever weight the titleMedium style carries.
    Text("Aktiv", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
}
