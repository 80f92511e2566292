/*
 * Renders a PIN lock screen with optional fingerprint unlock. On entry it reads the PIN store and
 * the "biometric_enabled" flag, and if the flag is set it opens the biometric prompt once. Keypad
 * input builds a PIN of up to four digits, and confirming checks it through SecurePrefs.checkPin.
 * A correct PIN calls onLoginSuccess. A wrong one counts a failure, clears the entry, shows the
 * error for 1.5 s, shakes the card and calls onLoginFailed, until the third failure hands off to
 * onMaxFailedAttempts.
 */
package com.example.mylabtracker.ui.login

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.example.mylabtracker.security.SecurePrefs
import com.example.mylabtracker.ui.components.keypad.NumericKeypad
import com.example.mylabtracker.ui.components.pin.PinIndicatorRow
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun PinLoginScreen(
    activity: FragmentActivity,
    onLoginSuccess: () -> Unit,
    onLoginFailed: () -> Unit,
    onMaxFailedAttempts: () -> Unit
) {
    val focusManager = LocalFocusManager.current
    val ctx = activity.applicationContext

    // The remember calls keep the store lookup and preference reads to the first composition
    // instead of every recomposition.
    val secPrefs = remember { SecurePrefs.getInstance(ctx) }
    val appPrefs = remember {
        activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
    }
    // Read only once, so a change to the setting while this screen is shown takes effect only when
    // the screen re-enters composition.
    val biometricEnabled = remember { appPrefs.getBoolean("biometric_enabled", false) }

    var pin by remember { mutableStateOf("") }
    // Held only in remembered state and not saved, so the count starts again at zero whenever the
    // screen leaves composition.
    var failedAttempts by remember { mutableStateOf(0) }
    var showError by remember { mutableStateOf(false) }
    // Limits the automatic prompt to one launch per composition; the button further down calls
    // showBiometricPrompt directly and ignores this flag.
    var biometricLaunched by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Horizontal offset in dp for the shake animation; it rests at 0.
    val shakeOffset = remember { Animatable(0f) }

    // Biometrisch beim ersten Start automatisch versuchen
    LaunchedEffect(biometricEnabled) {
        if (biometricEnabled && !biometricLaunched) {
            biometricLaunched = true
            showBiometricPrompt(activity, onLoginSuccess)
        }
    }

    // Fehleranzeige ausblenden nach 1.5s
    LaunchedEffect(showError) {
        if (showError) {
            delay(1500)
            showError = false
        }
    }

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
            Column(
                modifier = Modifier
                    .padding(20.dp)
                    .offset(x = shakeOffset.value.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = if (biometricEnabled) "PIN oder Fingerabdruck" else "PIN eingeben",
                    style = MaterialTheme.typography.titleLarge
                )
                Spacer(Modifier.height(12.dp))
                PinIndicatorRow(pin.length)
                Spacer(Modifier.height(8.dp))

                if (showError) {
                    // For example, after one failure remaining is 2 and the text reads "Versuche";
                    // after two failures it is 1 and reads "Versuch". The third failure never
                    // shows here, because that branch calls onMaxFailedAttempts without setting
                    // showError.
                    val remaining = 3 - failedAttempts
                    Text(
                        text = "Falsche PIN – noch $remaining Versuch${if (remaining == 1) "" else "e"}",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                    Spacer(Modifier.height(4.dp))
                }

                // Biometrie-Button (nur wenn aktiviert)
                if (biometricEnabled) {
                    Spacer(Modifier.height(8.dp))
                    TextButton(onClick = { showBiometricPrompt(activity, onLoginSuccess) }) {
                        Text("👆 Mit Fingerabdruck anmelden")
                    }
                }

                Spacer(Modifier.height(20.dp))

                // Tells the keypad that four digits are entered; onDigit below also refuses
                // further digits on its own.
                val maxLengthReached = pin.length >= 4
                NumericKeypad(
                    maxLengthReached = maxLengthReached,
                    onDigit = { d -> if (pin.length < 4) pin += d.toString() },
                    onDelete = { if (pin.isNotEmpty()) pin = pin.dropLast(1) },
                    onConfirm = {
                        if (pin.length == 4) {
                            // Focus is cleared before the check, so it is cleared whether the PIN
                            // turns out right or wrong.
                            focusManager.clearFocus()
                            if (secPrefs.checkPin(pin)) {
                                failedAttempts = 0
                                onLoginSuccess()
                            } else {
                                failedAttempts++
                                if (failedAttempts >= 3) {
                                    // On the third failure the entered PIN is not cleared and no
                                    // error or shake is shown; the caller decides what happens
                                    // next.
                                    onMaxFailedAttempts()
                                } else {
                                    pin = ""
                                    showError = true
                                    onLoginFailed()
                                    scope.launch {
                                        // snapTo first resets any shake still running. The column
                                        // then moves through -8, 8, -6, 6 and 0 dp at 50 ms per
                                        // step, about 250 ms in all, and ends at rest.
                                        shakeOffset.snapTo(0f)
                                        listOf(-8f, 8f, -6f, 6f, 0f).forEach { target ->
                                            shakeOffset.animateTo(target, animationSpec = tween(50))
                                        }
                                    }
                                }
                            }
                        }
                    }
                )
            }
        }
    }
}

/**
 * Returns without showing anything if no strong biometric is available or enrolled. Only the
 * success callback is overridden, so errors, cancellation and the "PIN verwenden" button leave the
 * user on the PIN screen.
 */
private fun showBiometricPrompt(
    activity: FragmentActivity,
    onSuccess: () -> Unit
) {
    val biometricManager = BiometricManager.from(activity)
    val canAuthenticate = biometricManager.canAuthenticate(
        BiometricManager.Authenticators.BIOMETRIC_STRONG
    )
    if (canAuthenticate != BiometricManager.BIOMETRIC_SUCCESS) return

    // The main executor runs the callback on the UI thread, so onSuccess can update Compose state
    // or navigate.
    val executor = ContextCompat.getMainExecutor(activity)
    val biometricPrompt = BiometricPrompt(activity, executor,
        object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(
                result: BiometricPrompt.AuthenticationResult
            ) {
                onSuccess()
            }
        }
    )

    val promptInfo = BiometricPrompt.PromptInfo.Builder()
        .setTitle("MyLabTracker entsperren")
        .setSubtitle("Mit Fingerabdruck anmelden")
        .setNegativeButtonText("PIN verwenden")
        .build()

    biometricPrompt.authenticate(promptInfo)
}
