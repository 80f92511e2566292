package com.example.mylabtracker.ui.medication

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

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
            modifier = Modifier,
            color = Color.Unspecified,
            fontSize = TextUnit.Unspecified,
            fontStyle = null,
            fontWeight = null,
            fontFamily = null,
            letterSpacing = TextUnit.Unspecified,
            textDecoration = null,
            textAlign = null,
            lineHeight = TextUnit.Unspecified,
            overflow = TextOverflow.Clip,
            softWrap = true,
            maxLines = Int.MAX_VALUE,
            minLines = 1,
            onTextLayout = null,
            style = LocalTextStyle.current
        )
    }
}
