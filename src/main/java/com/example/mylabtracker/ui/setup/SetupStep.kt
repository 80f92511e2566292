/*
 * Names the setup screens in the order SetupFlow steps through them.
 */
package com.example.mylabtracker.ui.setup

enum class SetupStep {
    WELCOME,
    SECURITY_QUESTION,
    CREATE_PIN,
    CONFIRM_PIN
}
