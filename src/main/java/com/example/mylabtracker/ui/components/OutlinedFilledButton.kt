/*
 * Draws a clickable rounded surface with a purple outline around padded text. The enabled flag
 * changes only the fill shade, the text opacity and whether clicks fire.
 */
package com.example.mylabtracker.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.mylabtracker.ui.theme.MyLabPurple

@Composable
fun OutlinedFilledButton(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Colores por estado
    val outlineColor = MyLabPurple // violeta “outline”
    val fillColor    = if (enabled) Color(0xFFF2F2F2) else Color(0xFFE0E0E0) // relleno claro
    // Disabled text keeps the same base color at half alpha instead of switching hue.
    val textColor    = if (enabled) Color(0xFF1F1F1F) else Color(0xFF1F1F1F).copy(alpha = 0.5f)

    // The caller's modifier comes first in the chain; when enabled is false, clickable ignores
    // taps, but the surface still draws.
    Surface(
        modifier = modifier
            .clickable(enabled = enabled, onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        color = fillColor,
        border = BorderStroke(1.5.dp, outlineColor)
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
            color = textColor
        )
    }
}
