/*
 * Draws the same bold active-section heading as ActiveItemTitle, and can only be called from lazy
 * list item content.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
private fun LazyItemScope.ActiveItemTitleAlt() {
    // The explicit fontWeight takes precedence over the weight in the theme style.
    Text("Aktiv", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
}
