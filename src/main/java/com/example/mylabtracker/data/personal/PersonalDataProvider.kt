/*
 * Builds a PersonalDataViewModel inside a composable. It creates an AES256-GCM master key, opens
 * the encrypted preferences file personal_data_prefs with it, wraps that file in the repository
 * and passes a factory to viewModel().
 */
package com.example.mylabtracker.data.personal

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * Factory-Funktion zum Erzeugen des PersonalDataViewModel mit EncryptedSharedPreferences.
 * Nutzen im Compose: val vm: PersonalDataViewModel = rememberPersonalDataViewModel()
 */
@Composable
fun rememberPersonalDataViewModel(): PersonalDataViewModel {
    val context: Context = LocalContext.current
    val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    val encryptedPrefs = EncryptedSharedPreferences.create(
        context,
        "personal_data_prefs",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    val repository: PersonalDataRepository = PersonalDataRepositoryImpl(encryptedPrefs)
    val factory = PersonalDataViewModelFactory(repository)
    // viewModel() only calls the factory when this owner has no instance yet, so later
    // recompositions get the first ViewModel back, while the key and preferences above are still
    // rebuilt on every call.
    return viewModel(factory = factory)
}
