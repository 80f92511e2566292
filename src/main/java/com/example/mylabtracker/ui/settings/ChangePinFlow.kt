package com.example.mylabtracker.ui.settings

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
 * PIN change flow:
 * Security Question → Step 1: Enter New PIN → Step 2: Confirm New PIN
 * Auto-finish after step 2
 */
@Composable
fun ChangePinFlow(
    onSuccess: () -> Unit,
    onCancel: () -> Unit
) {
    val context = LocalContext.current
    // remember keeps a single SecurePrefs lookup across recompositions instead of calling
    // getInstance on every one.
    val prefs = remember { SecurePrefs.getInstance(context) }

    // The step is held only in this composition. Leaving the flow and coming back always restarts
    // at the security question.
    var currentStep by remember { mutableStateOf(ChangePinStep.SECURITY_QUESTION) }
    // Holds the PIN from step 1 for comparison in step 2. It stays empty until CreatePinScreen
    // reports a PIN.
    var newPin by remember { mutableStateOf("") }

    when (currentStep) {
        ChangePinStep.SECURITY_QUESTION -> {
            // onContinue is a no-op, so this step can only be left by completing it.
            SetupSecurityQuestionScreen(
                mode = SecurityQuestionMode.LOGIN_RECOVERY,
                onContinue = { /* Not used in LOGIN_RECOVERY mode */ },
                onRecoverySuccess = {
                    currentStep = ChangePinStep.ENTER_NEW
                }
            )
        }
        ChangePinStep.ENTER_NEW -> {
            CreatePinScreen(
                onPinCreated = { pin ->
                    newPin = pin
                    currentStep = ChangePinStep.CONFIRM_NEW
                }
            )
        }
        ChangePinStep.CONFIRM_NEW -> {
            // The PIN is stored only from onPinConfirmed. A PIN entered in step 1 is never stored on its
            // own.
            ConfirmPinScreen(
                originalPin = newPin,
                onPinConfirmed = { pin ->
                    prefs.pin = pin
                    // Auto-finish after confirmation
                    onSuccess()
                }
            )
        }
    }
}
