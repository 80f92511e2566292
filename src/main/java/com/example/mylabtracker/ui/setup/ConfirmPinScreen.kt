/*
 * Shows a second PIN entry and checks it against the PIN passed in, calling back only when both
 * match. Digits arrive from NumericKeypad and build up in the local pin state, which
 * PinIndicatorRow shows as a count of filled positions. A confirm with four digits either reports
 * the match or shows the error text and clears the entry. The error stays visible until the next
 * digit is typed.
 */
package com.example.mylabtracker.ui.setup

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp

import com.example.mylabtracker.ui.components.keypad.NumericKeypad
import com.example.mylabtracker.ui.components.pin.PinIndicatorRow

/**
 * originalPin is compared as a whole string, so only a four-character originalPin can ever be
 * matched. onPinConfirmed receives the entered PIN, which equals originalPin at that point.
 */
@Composable
fun ConfirmPinScreen(
    originalPin: String,
    onPinConfirmed: (String) -> Unit
) {
    // Read here in the composable scope because the onConfirm lambda below is not composable and
    // cannot read a CompositionLocal itself.
    val focusManager = LocalFocusManager.current
    // Holds only keypad digits, and onDigit keeps its length between 0 and 4.
    var pin by remember { mutableStateOf("") }
    // Set only by a failed confirm and reset by the next accepted digit, not by delete.
    var showError by remember { mutableStateOf(false) }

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
            // Scrolling plus the navigation bar and keyboard insets keep the keypad reachable on
            // short screens.
            Column(
                modifier = Modifier
                    .padding(20.dp)
                    .verticalScroll(rememberScrollState())
                    .navigationBarsPadding()
                    .imePadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("PIN bestätigen", style = MaterialTheme.typography.titleLarge)
                Spacer(modifier = Modifier.height(12.dp))

                Text(
                    "Bitte gib die PIN erneut ein.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                Spacer(modifier = Modifier.height(12.dp))

                // Indikatoren; der Fehlertext wird nur ausgeblendet und behält seinen Platz
                PinIndicatorRow(filledCount = pin.length)
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "PIN stimmt nicht überein",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.alpha(if (showError) 1f else 0f)
                )

                Spacer(modifier = Modifier.height(20.dp))

                // Since onDigit stops at four, this is true only at exactly four digits, and it
                // tells the keypad the maximum length is reached.
                val isComplete = pin.length >= 4
                NumericKeypad(
                    maxLengthReached = isComplete,
                    onDigit = { d ->
                        if (pin.length < 4) {
                            // Typing a digit after a mismatch hides the error, because the user
                            // has started a new attempt.
                            pin += d
                            showError = false
                        }
                    },
                    onDelete = {
                        if (pin.isNotEmpty()) pin = pin.dropLast(1)
                    },
                    onConfirm = {
                        if (pin.length == 4) {
                            // Focus is cleared before the result is handled, whether or not the
                            // PINs match.
                            focusManager.clearFocus()
                            // Example: originalPin "1234" with entry "1243" fails, so the error
                            // shows and the indicators drop back to zero.
                            if (pin == originalPin) {
                                onPinConfirmed(pin)
                            } else {
                                showError = true
                                // The whole entry is cleared, so the user must type all four
                                // digits again instead of correcting a single one.
                                pin = ""
                            }
                        }
                    }
                )
            }
        }
    }
}
