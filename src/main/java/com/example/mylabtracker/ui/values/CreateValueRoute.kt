package com.example.mylabtracker.ui.values

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.mylabtracker.data.values.LabValueViewModel
import com.example.mylabtracker.ui.profile.ProfileManager

@Composable
fun CreateValueRoute(
    onFinished: () -> Unit
) {
    val activeProfile = ProfileManager.activeProfile.collectAsState()

    val viewModel: LabValueViewModel = viewModel()

    // Without an active profile there is nothing to add a value to
    if (activeProfile.value == null) {
        // Runs during composition, so it repeats on each recomposition while no profile is active.
        onFinished()
        // Skips the screen entirely.
        return
    }

    // onFinished runs right after addValue returns.
    CreateValueScreen(
        onSave = { value ->
            viewModel.addValue(
                parameterName = value.parameter,
                value = value.value.toString(),
                unit = value.unit,
                samplingDate = value.date
            )
            onFinished()
        },
        onCancel = { onFinished() }
    )
}
