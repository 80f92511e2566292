package com.example.mylabtracker.ui.settings

/**
 * Schritte des PIN-Änderungs-Ablaufs:
 * 1. Sicherheitsfrage beantworten
 * 2. Neuen PIN eingeben
 * 3. PIN bestätigen
 */
enum class ChangePinStep { SECURITY_QUESTION, ENTER_NEW, CONFIRM_NEW }
