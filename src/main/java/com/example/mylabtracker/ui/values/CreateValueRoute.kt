package com.example.mylabtracker.ui.values

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import com.example.mylabtracker.data.values.rememberLabValueViewModel
import com.example.mylabtracker.data.values.LabValueViewModel
import com.example.mylabtracker.ui.profile.ProfileManager

@Composable
fun CreateValueRoute(
    onFinished: () -> Unit
) {
    val activeProfile = ProfileManager.activeProfile.collectAsState()

    val viewModel: LabValueViewModel = rememberLabValueViewModel()

    // Without an active profile there is nothing to add a value to
    if (activeProfile.value == null) {
        // Runs once as an effect, not on each recomposition while no profile is active.
        LaunchedEffect(Unit) { onFinished() }
        // Skips the screen entirely.
        return
    }

    // onFinished runs right after addValue returns.
    AddLabValueScreen(
        profileId = activeProfile.value!!.id,
        onSave = { value ->
            viewModel.addValue(
                name = value.parameter,
                value = value.value.toString(),
                unit = value.unit,
                date = value.date
            )
            onFinished()
        },
        onBack = { onFinished() }
    )
}
