/*
 * Renders a phone-style circular numeric keypad in Compose: three rows of digits 1–9, then a row
 * with delete, 0 and OK. Each digit key passes its integer to onDigit, and the delete and OK keys
 * call their own callbacks. The keypad keeps no input state, so the caller tracks the entered
 * digits and supplies maxLengthReached. Every key is drawn by RoundKey as a 64dp circle with a
 * primary-colored border.
 */
package com.example.mylabtracker.ui.components.keypad

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun NumericKeypad(
    modifier: Modifier = Modifier,
    maxLengthReached: Boolean,
    onDigit: (Int) -> Unit,
    onDelete: () -> Unit,
    onConfirm: () -> Unit,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        keypadRow(listOf(1,2,3), onDigit)
        keypadRow(listOf(4,5,6), onDigit)
        keypadRow(listOf(7,8,9), onDigit)
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
            RoundKey("⌫") { onDelete() }
            RoundKey("0") { onDigit(0) }
            // OK stays unclickable and unfilled until maxLengthReached is true, so onConfirm can
            // only fire once the caller reports the input is full.
            RoundKey("OK", enabled = maxLengthReached, accent = true) { onConfirm() }
        }
    }
}

@Composable
private fun keypadRow(digits: List<Int>, onDigit: (Int) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
        // Each key captures its own d, so tapping "5" in the middle row calls onDigit(5).
        digits.forEach { d -> RoundKey(d.toString()) { onDigit(d) } }
    }
}

@Composable
private fun RoundKey(text: String, enabled: Boolean = true, accent: Boolean = false, onClick: () -> Unit) {
    // Only a key that is both accented and enabled gets the primary fill, so a disabled OK key
    // looks like a plain surface key; the text color below follows the same rule to keep contrast.
    val bg = if (accent && enabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface
    Surface(
        modifier = Modifier
            .size(64.dp)
            .clickable(enabled = enabled, onClick = onClick),
        shape = CircleShape,
        color = bg,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary)
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = text,
                color = if (accent && enabled) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                fontSize = 18.sp
            )
        }
    }
}
