package com.example.mylabtracker.ui.theme

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Button label content for the start screen
object ComposableSingletonsStartScreen {
    /**
     * Kept in an object so one lambda instance is reused everywhere.
     */
    internal val startButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Start")
    }
}
