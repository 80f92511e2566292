/*
 * Shows an entry screen whose only action is a Start button, and pressing it calls onStartClicked
 * so the caller handles navigation. A full-screen Box centres a wrapping Column that holds two
 * white captions and the button. Font sizes here are fixed in sp rather than taken from
 * MaterialTheme typography, so they ignore the theme's type scale.
 */
package com.example.mylabtracker.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Start-Screen mit klickbarem "Start"-Button.
 *
 * - blauer Hintergrund
 * - Überschriften
 * - Button, der onStartClicked() aufruft
 */
@Composable
fun StartScreen(
    onStartClicked: () -> Unit
) {
    // Box centres the Column as a whole, and because the Column wraps its content, Arrangement.Top
    // only orders the children inside that wrapped height.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF2962FF)), // blue
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "START SCREEN BASELINE",
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )

            // This padding supplies the vertical gaps, 8 dp below the title and 24 dp above the
            // button, because this layout uses no Spacer.
            Text(
                text = "Phase A – Schritt 2",
                modifier = Modifier.padding(top = 8.dp, bottom = 24.dp),
                color = Color.White,
                fontSize = 14.sp
            )

            Button(
                onClick = onStartClicked
            ) {
                Text("Start")
            }
        }
    }
}
