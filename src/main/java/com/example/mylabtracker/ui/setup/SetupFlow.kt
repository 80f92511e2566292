/*
 * Runs first-time setup as a four-step state machine held in Compose state. Each screen's callback
 * moves currentStep forward, and recomposition then shows the next screen. The PIN from the create
 * step is kept in createdPin and handed to the confirm screen. The PIN and the setup-completed
 * flag are written to SecurePrefs, and onSetupComplete is called, only when that screen reports
 * confirmation.
 */
package com.example.mylabtracker.ui.setup

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext

import com.example.mylabtracker.security.SecurePrefs

// Steps through welcome, security question, PIN creation and PIN confirmation
@Composable
fun SetupFlow(
    onSetupComplete: () -> Unit,
    onShowAgb: () -> Unit = {},
    onShowDatenschutz: () -> Unit = {}
) {
    val context = LocalContext.current
    val prefs = remember { SecurePrefs.getInstance(context) }
    // The step starts at WELCOME and lasts only while SetupFlow stays in the composition, because
    // remember does not outlive its removal.
    var currentStep by remember { mutableStateOf(SetupStep.WELCOME) }
    // This stays empty until CREATE_PIN reports a PIN, and it is passed on as originalPin.
    var createdPin by remember { mutableStateOf("") }

    when (currentStep) {
        SetupStep.WELCOME -> {
            SetupWelcomeScreen(
                onContinueClicked = {
                    currentStep = SetupStep.SECURITY_QUESTION
                },
                onShowAgb = onShowAgb,
                onShowDatenschutz = onShowDatenschutz
            )
        }

        SetupStep.SECURITY_QUESTION -> {
            SetupSecurityQuestionScreen(
                mode = SecurityQuestionMode.SETUP,
                onContinue = {
                    currentStep = SetupStep.CREATE_PIN
                },
                null
            )
        }

        SetupStep.CREATE_PIN -> {
            CreatePinScreen(
                onPinCreated = { pin ->
                    createdPin = pin
                    currentStep = SetupStep.CONFIRM_PIN
                }
            )
        }

        SetupStep.CONFIRM_PIN -> {
            // The PIN is written before the completion flag, and navigation runs only after both
            // assignments.
            ConfirmPinScreen(
                originalPin = createdPin,
                onPinConfirmed = { pin ->
                    // ✅ Speichern
                    prefs.pin = pin
                    prefs.isSetupCompleted = true
                    // ✅ Navigation
                    onSetupComplete()
                }
            )
        }
    }
}
