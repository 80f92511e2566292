/*
 * Resets the PIN in three steps: answer the security question, enter a new PIN, then confirm it.
 * The step and the pending PIN are remembered Compose state, so each screen's callback moves the
 * flow on through recomposition.
 */
package com.example.mylabtracker.ui.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.example.mylabtracker.security.SecurePrefs
import com.example.mylabtracker.ui.setup.ConfirmPinScreen
import com.example.mylabtracker.ui.setup.CreatePinScreen
import com.example.mylabtracker.ui.setup.SecurityQuestionMode
import com.example.mylabtracker.ui.setup.SetupSecurityQuestionScreen

/**
 * Flow für PIN-Recovery über Sicherheitsfrage
 */
@Composable
fun PinRecoveryFlow(
    onRecoveryComplete: () -> Unit
) {
    val context = LocalContext.current
    // Remembered so the instance is fetched once, not on every recomposition.
    val prefs = remember { SecurePrefs.getInstance(context) }

    var step by remember { mutableStateOf(RecoveryStep.SECURITY_QUESTION) }
    // Holds the PIN from the create step and stays empty until then.
    var newPin by remember { mutableStateOf("") }

    when (step) {
        RecoveryStep.SECURITY_QUESTION -> {
            // Only onRecoverySuccess moves the flow on here, and onContinue does nothing.
            SetupSecurityQuestionScreen(
                mode = SecurityQuestionMode.LOGIN_RECOVERY,
                onContinue = {},
                onRecoverySuccess = {
                    step = RecoveryStep.CREATE_NEW_PIN
                }
            )
        }

        RecoveryStep.CREATE_NEW_PIN -> {
            CreatePinScreen(
                onPinCreated = { pin ->
                    newPin = pin
                    step = RecoveryStep.CONFIRM_NEW_PIN
                }
            )
        }

        RecoveryStep.CONFIRM_NEW_PIN -> {
            // The stored PIN changes only after confirmation, so leaving the flow earlier keeps
            // the old PIN.
            ConfirmPinScreen(
                originalPin = newPin,
                onPinConfirmed = { confirmedPin ->
                    prefs.pin = confirmedPin
                    onRecoveryComplete()
                }
            )
        }
    }
}
