package com.example.mylabtracker.data.values

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun rememberLabValueViewModel(): LabValueViewModel {
    // 1. Get the context (required for the database)
    val context = LocalContext.current

    // 2. Build the repository on top of the database DAO
    val db = LabValueDatabase.getDatabase(context)
    val labValueDao = db.labValueDao()
    // A repository and factory are rebuilt on every recomposition, but viewModel() uses the
    // factory only when no instance exists yet for this owner.
    val repository = LabValueRepositoryImpl(labValueDao)

    // 3. Create your custom Factory
    val factory = LabValueViewModelFactory(repository)

    // 4. Return the ViewModel tied to the current ViewModelStoreOwner
    return viewModel(factory = factory)
}
