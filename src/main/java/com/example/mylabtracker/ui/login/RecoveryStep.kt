/*
 * Lists the steps in the order PinRecoveryFlow walks through them.
 */
package com.example.mylabtracker.ui.login

/**
 * Schritte im Recovery-Flow
 */
enum class RecoveryStep {
    SECURITY_QUESTION,
    CREATE_NEW_PIN,
    CONFIRM_NEW_PIN
}
