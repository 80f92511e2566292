/*
 * Collects a four-digit PIN in local state from an on-screen keypad and shows progress as filled
 * indicator dots. Digits are appended, delete drops the last one, and confirm passes the string to
 * onPinCreated only at exactly four digits. Nothing here stores the PIN.
 */
package com.example.mylabtracker.ui.setup

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.mylabtracker.ui.components.keypad.NumericKeypad
import com.example.mylabtracker.ui.components.pin.PinIndicatorRow

/** First PIN entry: four digits, then OK hands the PIN on for confirmation. */
@Composable
fun CreatePinScreen(
    onPinCreated: (String) -> Unit
) {
    // Kept with remember, so it survives recomposition but not a recreated activity. It is also
    // not cleared after onPinCreated runs.
    var pin by remember { mutableStateOf("") }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.Center
    ) {
        Surface(
            modifier = Modifier.padding(24.dp),
            shape = MaterialTheme.shapes.large,
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary)
        ) {
            // Scrolling plus navigation-bar and keyboard insets keep the keypad reachable on short
            // screens.
            Column(
                modifier = Modifier
                    .padding(20.dp)
                    .verticalScroll(rememberScrollState())
                    .navigationBarsPadding()
                    .imePadding(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("PIN festlegen", style = MaterialTheme.typography.titleLarge)
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    "Bitte wähle eine vierstellige PIN.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                Spacer(modifier = Modifier.height(12.dp))
                // Counts characters, so the dots run from 0 to 4 as the PIN grows.
                PinIndicatorRow(filledCount = pin.length)
                Spacer(modifier = Modifier.height(20.dp))
                // Length is guarded twice: the keypad is told when four digits are reached, and
                // onDigit still ignores input past four, so a fifth tap on 1234 leaves 1234.
                // Delete on an empty PIN does nothing, and OK with three digits is ignored.
                NumericKeypad(
                    maxLengthReached = pin.length >= 4,
                    onDigit = { d -> if (pin.length < 4) pin += d },
                    onDelete = { if (pin.isNotEmpty()) pin = pin.dropLast(1) },
                    onConfirm = { if (pin.length == 4) onPinCreated(pin) }
                )
            }
        }
    }
}
