/*
 * Renders a Delete text button in the theme's error colour whose tap runs DeleteEventClick,
 * passing along the scope, callback, event state and DAO unchanged.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.mylabtracker.data.medication.MedicalEvent
import com.example.mylabtracker.data.medication.MedicalEventDao
import kotlinx.coroutines.CoroutineScope

class DeleteEventButton(
    val scope: CoroutineScope,
    val onNavigateBack: () -> Unit,
    val editEventScreenEvent: MutableState<MedicalEvent?>,
    val medicalEventDao: MedicalEventDao
) {
    @Composable
    fun Content() {
        // The handler reads the event state only when tapped, so it deletes whichever event is
        // current at that moment.
        TextButton(
            onClick = DeleteEventClick(scope, onNavigateBack, editEventScreenEvent, medicalEventDao),
            colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
            content = { Text("Delete") }
        )
    }
}
