/*
 * Renders a stateless welcome page: a full-screen column stacks a heading, a note that no lab
 * values exist yet, and one button. Each press is passed to the caller through onAddValueClicked,
 * so the caller's lambda alone decides what happens next.
 */
package com.example.mylabtracker.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Zweiter Screen.
 *
 * Zeigt eine Willkommen-Seite mit zentralem Button "Laborwert eintragen".
 * Noch keine Datenbank, noch keine Logik dahinter.
 */
@Composable
fun SecondScreen(
    onAddValueClicked: () -> Unit
) {
    // Modifier order matters: background is applied before padding, so the fill colour covers the
    // whole screen including the 24 dp inset, while the children are laid out inside that inset.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF2F2F2))
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // headlineMedium and bodyLarge come from the MaterialTheme in scope, so text sizes follow
        // whatever typography the enclosing theme supplies.
        Text(
            text = "Willkommen bei MyLabTracker",
            color = Color.Black,
            style = MaterialTheme.typography.headlineMedium
        )

        Spacer(modifier = Modifier.height(16.dp))

        Text(
            text = "Noch sind keine Laborwerte vorhanden.",
            color = Color.DarkGray,
            style = MaterialTheme.typography.bodyLarge
        )

        Spacer(modifier = Modifier.height(32.dp))

        // With Arrangement.Center, the whole stack of texts, spacers and button is centred
        // vertically as one block, not each child separately.
        Button(
            onClick = onAddValueClicked
        ) {
            Text("Laborwert eintragen")
        }
    }
}
