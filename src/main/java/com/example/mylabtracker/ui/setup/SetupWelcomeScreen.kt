/*
 * Shows the first setup step: a greeting, a usage disclaimer, two acceptance checkboxes and a
 * continue button. The two acceptance flags live only inside this composable, held with plain
 * remember, so they last only while it stays in the composition. Each checkbox writes one flag,
 * and the button's enabled state reads both, so every toggle recomposes and re-checks the button.
 * The "Lesen" links and the button do no navigation themselves; they only call the lambdas the
 * caller passes in.
 */
package com.example.mylabtracker.ui.setup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

/**
 * Erster Screen von Setup:
 * - Begrüssung
 * - AGB + Datenschutz akzeptieren
 */
@Composable
fun SetupWelcomeScreen(
    onContinueClicked: () -> Unit,
    onShowAgb: () -> Unit = {},          // Callback zum Öffnen der vollständigen AGB
    onShowDatenschutz: () -> Unit = {}   // Callback zum Öffnen der vollständigen Datenschutzerklärung
) {
    // Zwei separate Checkboxes
    var agbAccepted by remember { mutableStateOf(false) }
    // Both flags start false, so the button starts disabled. They are never passed out, so
    // onContinueClicked tells the caller only that both boxes were ticked at the time of the
    // click.
    var datenschutzAccepted by remember { mutableStateOf(false) }

    // The Box fills the screen and centres its content both ways. The Column has no height
    // modifier, so it wraps its children and ends up in the middle of the screen.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFE0E0E0)),
        contentAlignment = Alignment.Center // Inhalt auch vertikal mittig
    ) {
        // Only horizontal padding is set. Arrangement.Top acts only within the column's own
        // wrapped height.
        Column(
            modifier = Modifier
                .padding(horizontal = 24.dp), // nur seitlicher Rand
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Willkommen bei MyLabTracker",
                color = Color.Black,
                style = MaterialTheme.typography.headlineMedium
            )

            Spacer(Modifier.height(16.dp))

            Text(
                text = "Lass uns deine App kurz einrichten.",
                color = Color.Black,
                style = MaterialTheme.typography.bodyLarge
            )

            Spacer(Modifier.height(8.dp))

            Text(
                text = "MyLabTracker dient ausschließlich der persönlichen Erfassung und Verwaltung von Laborwerten. " +
                        "Die App trifft keine medizinischen Aussagen und ersetzt keine ärztliche Beratung.",
                color = Color.DarkGray,
                style = MaterialTheme.typography.bodySmall
            )

            Spacer(Modifier.height(24.dp))

            // AGB-Checkbox in separater Zeile
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // onCheckedChange writes the new value straight into agbAccepted. The
                // recomposition that follows redraws the box and re-evaluates the button's enabled
                // condition.
                Checkbox(
                    checked = agbAccepted,
                    onCheckedChange = { agbAccepted = it }
                )
                Spacer(Modifier.width(8.dp))
                // weight(1f) gives this label all width left over by the checkbox, spacer and
                // link, which keeps "Lesen" at the right edge. A long label wraps instead of
                // pushing the link off the row.
                Text(
                    text = buildAnnotatedString {
                        append("Ich akzeptiere die ")
                        // pushStyle covers only text appended before pop(), so just "AGB" is
                        // styled. This is plain Text, so tapping the label does nothing; only the
                        // checkbox and the link react.
                        pushStyle(SpanStyle(color = Color(0xFF9C27B0), textDecoration = TextDecoration.Underline))
                        append("AGB")
                        pop()
                    },
                    color = Color.Black,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.weight(1f)
                )
                // Lese-Link klein und rechts
                ClickableText(
                    text = buildAnnotatedString {
                        // The whole word is styled. ClickableText passes a character offset to
                        // onClick, which is ignored here, so a tap anywhere on it calls onShowAgb.
                        pushStyle(SpanStyle(color = Color(0xFF9C27B0), textDecoration = TextDecoration.Underline))
                        append("Lesen")
                        pop()
                    },
                    onClick = { onShowAgb() },
                    style = MaterialTheme.typography.bodySmall
                )
            }

            Spacer(Modifier.height(8.dp))

            // Datenschutz-Checkbox in separater Zeile
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Same pattern as the AGB row, but bound to datenschutzAccepted. The two flags are
                // independent, so ticking one never changes the other.
                Checkbox(
                    checked = datenschutzAccepted,
                    onCheckedChange = { datenschutzAccepted = it }
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = buildAnnotatedString {
                        append("Ich habe die ")
                        // Only the middle span is styled. " gelesen" is appended after pop(), so
                        // it takes the Text's base black colour.
                        pushStyle(SpanStyle(color = Color(0xFF9C27B0), textDecoration = TextDecoration.Underline))
                        append("Datenschutzerklärung")
                        pop()
                        append(" gelesen")
                    },
                    color = Color.Black,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.weight(1f)
                )
                // Lese-Link klein und rechts
                ClickableText(
                    text = buildAnnotatedString {
                        // onShowDatenschutz defaults to an empty lambda in the signature, so this
                        // link does nothing unless the caller supplies a handler.
                        pushStyle(SpanStyle(color = Color(0xFF9C27B0), textDecoration = TextDecoration.Underline))
                        append("Lesen")
                        pop()
                    },
                    onClick = { onShowDatenschutz() },
                    style = MaterialTheme.typography.bodySmall
                )
            }

            Spacer(Modifier.height(32.dp))

            // Button bleibt disabled bis beide Checkboxes aktiv sind
            Button(
                onClick = onContinueClicked,
                enabled = agbAccepted && datenschutzAccepted
            ) {
                Text("WEITER")
            }
        }
    }
}

/**
 * Only onContinueClicked is passed, so both "Lesen" links use their empty defaults. In an
 * interactive preview, the button still enables only after both boxes are ticked.
 */
@Preview(showBackground = true)
@Composable
fun SetupWelcomeScreenPreview() {
    SetupWelcomeScreen(
        onContinueClicked = {}
    )
}
