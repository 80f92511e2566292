package com.example.mylabtracker.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.mylabtracker.data.values.LabValueDatabase
import com.example.mylabtracker.importflow.ValueImportScreen
import com.example.mylabtracker.importflow.ValueImportViewModel
import com.example.mylabtracker.ui.profile.Profile

/**
 * Destination composable for [Route.ValueImport].
 *
 * Obtains the [ValueImportViewModel] and hands the user's result to a
 * [ValueImportCallback] bound to the active profile's DAO.
 *
 * Renders nothing when no active profile is set.
 */
class ValueImportRoute(
    private val database: LabValueDatabase,
    private val navController: NavHostController,
    private val activeProfile: State<Profile?>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Called before the null-profile return so the ViewModel, scoped to this back stack entry,
        // exists even while no profile is set, and its state carries over once one appears.
        val viewModel: ValueImportViewModel = viewModel()
        // Reading the State here re-runs this composable when the active profile changes.
        val profile = activeProfile.value ?: return
        val labValueDao = database.labValueDao()
        // The callback is rebuilt on each recomposition, so it always writes through the current
        // profile.
        ValueImportScreen(
            navController = navController,
            viewModel = viewModel,
            onFinish = ValueImportCallback(labValueDao, profile, navController),
        )
    }
}
