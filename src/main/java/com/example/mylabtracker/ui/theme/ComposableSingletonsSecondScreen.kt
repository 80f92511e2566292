/*
 * Keeps one shared button-content lambda, typed for RowScope so it fits a button's row slot.
 */
package com.example.mylabtracker.ui.theme

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Button label content for the second screen
object ComposableSingletonsSecondScreen {
    internal val addFirstValueButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Ersten Wert hinzufügen")
    }
}
