/*
 * Wraps PinLoginScreen for login, passing a successful PIN login and the attempt-limit case on to
 * the caller.
 */
package com.example.mylabtracker.ui.login

import androidx.compose.runtime.Composable
import androidx.fragment.app.FragmentActivity

@Composable
fun LoginScreen(
    activity: FragmentActivity,
    onPinLoginSuccess: () -> Unit,
    onSecurityQuestionRequired: () -> Unit
) {
    // onLoginFailed does nothing here, so only reaching the attempt limit leads to the
    // security-question callback.
    PinLoginScreen(
        activity = activity,
        onLoginSuccess = { onPinLoginSuccess() },
        onLoginFailed = {},
        onMaxFailedAttempts = { onSecurityQuestionRequired() }
    )
}
