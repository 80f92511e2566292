package com.example.mylabtracker.ui.medication

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class DeleteConfirmationText(
    private val description: MutableState<String>,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // The body runs unless the masked bits are 0b0010 while skipping is allowed.
        if ((changed and 0b1011) != 0b0010 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2134715769,
                    changed,
                    -1,
                    "com.example.mylabtracker.ui.medication.EditEventScreen.<anonymous>.<anonymous> (EditEventScreen.kt:247)",
                )
            }
            // Reading description here recomposes this text when it changes. An empty description
            // shows as empty quotes.
            Text(
                text = "Möchtest du \"${getDescription(description)}\" wirklich löschen? Diese Aktion kann nicht rückgängig gemacht werden.",
                composer = composer,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
