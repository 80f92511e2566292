/*
 * Renders a delete button in the theme's error colour. A click launches a coroutine that removes
 * the current medication through the DAO and then navigates back.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.mylabtracker.data.medication.Medication
import com.example.mylabtracker.data.medication.MedicationDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteMedicationButton(
    private val scope: CoroutineScope,
    private val onNavigateBack: () -> Unit,
    private val medicationState: MutableState<Medication?>,
    private val medicationDao: MedicationDao,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = {
                scope.launch {
                    // The state is read when the coroutine runs, not when the button is composed,
                    // so the most recently loaded medication is the one deleted.
                    val med = medicationState.value
                    // If no medication is loaded, the delete is skipped but navigation still
                    // happens.
                    if (med != null) {
                        medicationDao.delete(med)
                    }
                    // This runs only after delete returns; if delete throws, the coroutine ends
                    // before navigating.
                    onNavigateBack()
                }
            },
            colors = ButtonDefaults.textButtonColors(
                contentColor = MaterialTheme.colorScheme.error
            ),
            content = { Text("Löschen") },
        )
    }
}
