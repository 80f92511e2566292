package com.example.mylabtracker.ui.medication

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Text of the event delete dialog, naming the event by its description. */
internal class DeleteConfirmationText(
    private val description: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = "Möchtest du \"${description.value}\" wirklich löschen? Diese Aktion kann nicht rückgängig gemacht werden.",
        )
    }
}

/** Text of the medication delete dialog, naming the medication. */
internal class MedicationDeleteConfirmationText(
    private val name: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = "Möchtest du \"" + name.value + "\" wirklich löschen? Diese Aktion kann nicht rückgängig gemacht werden.",
        )
    }
}
