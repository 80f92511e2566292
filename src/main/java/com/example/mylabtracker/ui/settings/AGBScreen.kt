/*
 * Shows a full-screen page with a top bar titled "AGB" and one centered line of text, and holds no
 * state of its own. The bar's icon button calls onNavigateBack directly, so the caller decides
 * what leaving the screen means.
 */
package com.example.mylabtracker.ui.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale

/**
 * AGB-Bildschirm mit Zurück-Navigation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AGBScreen(onNavigateBack: () -> Unit) {
    // Scaffold passes paddingValues sized to the top bar; applying them to the Box keeps the
    // centered text from being drawn under the bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("AGB") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        // scale(-1f, 1f) flips the icon about its own center and keeps its size.
                        Icon(
                            imageVector = Icons.Default.ArrowForward,
                            contentDescription = "Zurück",
                            // horizontally mirrored so the arrow points back
                            modifier = Modifier.scale(-1f, 1f)
                        )
                    }
                }
            )
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier.fillMaxSize().padding(paddingValues),
            contentAlignment = Alignment.Center
        ) {
            // Plain static text, not a clickable link, so tapping it opens nothing.
            Text(text = "AGB – https://legal.example")
        }
    }
}
