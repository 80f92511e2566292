/*
 * Shows the add icon in white, with a description that screen readers announce.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
private fun AddIconLabel() {
    // The white tint ignores the theme, so the icon stays readable only on a dark or colored
    // background.
    Icon(Icons.Default.Add, contentDescription = "Hinzufügen", tint = Color.White)

}
