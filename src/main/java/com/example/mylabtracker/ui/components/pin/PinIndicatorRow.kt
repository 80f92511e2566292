/*
 * Draws a row of circular PIN progress dots. Each dot is outlined in the primary colour and is
 * filled when its index is below the filled count.
 */
package com.example.mylabtracker.ui.components.pin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** One dot per PIN digit; the first [filledCount] are filled. */
@Composable
fun PinIndicatorRow(filledCount: Int, length: Int = 4) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // With filledCount 2 and length 4, dots 0 and 1 are filled and dots 2 and 3 stay hollow. A
        // count above the length fills all dots, and zero or less fills none.
        repeat(length) { index ->
            Box(
                modifier = Modifier
                    .size(16.dp)
                    .border(1.dp, MaterialTheme.colorScheme.primary, CircleShape)
                    .background(
                        if (index < filledCount) MaterialTheme.colorScheme.primary else Color.Transparent,
                        CircleShape
                    )
            )
        }
    }
}
