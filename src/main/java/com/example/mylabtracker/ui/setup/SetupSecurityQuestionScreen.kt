/*
 * Shows a one-step form where the user picks one of the SecurityQuestion entries and types an
 * answer, either to set up a security question or to recover login access. Three pieces of
 * remembered state drive the form: the chosen question, the answer text and an error flag. Picking
 * a card reveals the answer field and button. The button either passes the question id and answer
 * to SecurityQuestionManager and calls onContinue, or checks the answer through the manager and,
 * on a match, calls onRecoverySuccess.
 */
package com.example.mylabtracker.ui.setup

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.example.mylabtracker.security.SecurityQuestion
import com.example.mylabtracker.security.SecurityQuestionManager

/**
 * onContinue is called only in SETUP mode and onRecoverySuccess only in LOGIN_RECOVERY mode; with
 * the default null, a correct recovery answer triggers nothing.
 */
@Composable
fun SetupSecurityQuestionScreen(
    mode: SecurityQuestionMode,
    onContinue: () -> Unit,
    onRecoverySuccess: (() -> Unit)? = null
) {
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current

    // 🔑 Single Source of Truth: immer aus dem Manager lesen
    val storedQuestion = remember {
        // The stored question is read once, on first composition, and is used only to decide
        // recoveryAvailable; the cards below still list every entry, not just the stored one.
        if (mode == SecurityQuestionMode.LOGIN_RECOVERY)
            SecurityQuestionManager.getStoredQuestion(context)
        else
            null
    }

    // 🧯 Defensive Logik: Ohne gespeicherte Frage ist keine Wiederherstellung möglich
    val recoveryAvailable =
        mode != SecurityQuestionMode.LOGIN_RECOVERY || storedQuestion != null

    // Null means no card is picked yet; the answer field and button are only composed once this is
    // set.
    var selectedQuestion by remember {
        mutableStateOf<SecurityQuestion?>(null)
    }
    var answer by remember { mutableStateOf("") }
    // Once set by a wrong answer, this flag stays true while the user retypes; only clicking a
    // card clears it again.
    var showError by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Spacer(modifier = Modifier.height(24.dp))

        Text(
            text = "Sicherheitsfrage",
            style = MaterialTheme.typography.headlineMedium
        )

        Spacer(modifier = Modifier.height(32.dp))

        SecurityQuestion.entries.forEach { question ->
            val isSelected = selectedQuestion == question

            // Both modes use the same rule: after one question is picked, every other card is
            // dimmed and unclickable. This leaves the picked card as the only way to reset the
            // form.
            val isDisabled = when (mode) {
                SecurityQuestionMode.SETUP -> selectedQuestion != null && !isSelected
                SecurityQuestionMode.LOGIN_RECOVERY -> selectedQuestion != null && !isSelected
            }

            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp)
                    .alpha(if (isDisabled) 0.4f else 1f)
                    .clickable(enabled = !isDisabled) {
                        // Clicking the already selected card keeps the choice but wipes the typed
                        // answer and any error, so a stale answer never carries over.
                        selectedQuestion = question
                        answer = ""
                        showError = false
                    },
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color.Transparent
                ),
                border = BorderStroke(
                    width = 1.dp,
                    color = if (isSelected)
                        MaterialTheme.colorScheme.primary
                    else
                        Color.LightGray
                )
            ) {
                Text(
                    text = question.questionText,
                    modifier = Modifier.padding(16.dp)
                )
            }
        }

        if (selectedQuestion != null) {
            Spacer(modifier = Modifier.height(24.dp))

            OutlinedTextField(
                value = answer,
                onValueChange = { answer = it },
                label = {
                    Text("Ihre Antwort")
                },
                modifier = Modifier.fillMaxWidth(),
                supportingText = {
                    Text(
                        text = "Antwort wird lokal und verschlüsselt geprüft",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                },
                isError = showError,
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = { focusManager.clearFocus() }
                )
            )

            if (showError) {
                Spacer(Modifier.height(8.dp))
                Text(
                    text = "Antwort stimmt nicht",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            Spacer(modifier = Modifier.height(32.dp))

            // The button is disabled for blank or whitespace-only answers. In LOGIN_RECOVERY mode
            // it also stays disabled when no stored question exists; in SETUP mode
            // recoveryAvailable is always true.
            Button(
                onClick = {
                    when (mode) {
                        SecurityQuestionMode.SETUP -> {
                            // The non-null assertion holds because this button exists only inside
                            // the selectedQuestion != null branch.
                            val question = selectedQuestion!!
                            // The question id and the answer exactly as typed, untrimmed, are
                            // handed to the manager. Then onContinue runs directly after, without
                            // checking any result.
                            SecurityQuestionManager.setSecurityQuestion(
                                context,
                                question.id,
                                answer
                            )
                            onContinue()
                        }

                        SecurityQuestionMode.LOGIN_RECOVERY -> {
                            // Only the answer is passed, not selectedQuestion, so the result does
                            // not depend on which card was picked.
                            val isCorrect =
                                SecurityQuestionManager.checkAnswer(context, answer)

                            if (isCorrect) {
                                onRecoverySuccess?.invoke()
                            } else {
                                showError = true
                                // Clearing the answer makes it blank, which disables the button
                                // until the user types a new attempt.
                                answer = ""
                            }
                        }
                    }
                },
                enabled = answer.isNotBlank() && recoveryAvailable,
                modifier = Modifier.fillMaxWidth()
            ) {
                // The label follows the mode: "Speichern & weiter" (save and continue) for SETUP,
                // "Antwort prüfen" (check answer) for LOGIN_RECOVERY.
                Text(
                    if (mode == SecurityQuestionMode.SETUP)
                        "Speichern & weiter"
                    else
                        "Antwort prüfen"
                )
            }
        }
    }
}
