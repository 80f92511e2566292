/*
 * Draws a placeholder import screen: a full-size box with a fixed background colour centers a
 * column holding a headline, a 12 dp gap and a stub note. It takes no parameters and holds no
 * state or click actions.
 */
package com.example.mylabtracker.ui.pdfimport

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun PdfImportScreen() {
    // fillMaxSize comes before background, so the colour fills the whole available area and not
    // just the content's size.
    Box(
        modifier = Modifier.fillMaxSize().background(Color(0xFFE0E8FF)),
        contentAlignment = Alignment.Center
    ) {
        // Arrangement.Top has an effect only if the column gets extra height; here the column
        // wraps its children, and the box centers the column as a whole.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("📄 PDF-Import", style = MaterialTheme.typography.headlineMedium)
            Spacer(Modifier.height(12.dp))
            Text("PDF-Import (Stub)", style = MaterialTheme.typography.bodyMedium)
        }
    }
}
