/*
 * Builds the content for one type menu entry, showing the text that toDisplayString returns for
 * that type.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.example.mylabtracker.data.medication.EventType
import com.example.mylabtracker.data.medication.toDisplayString

fun typeItemText(
    type: EventType
): @Composable () -> Unit {
    return {
        Text(type.toDisplayString())
    }
}
