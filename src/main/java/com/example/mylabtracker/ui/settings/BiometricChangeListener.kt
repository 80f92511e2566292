/*
 * Applies a biometric toggle by updating the Compose state the UI reads, then persisting the
 * choice in shared preferences.
 */
package com.example.mylabtracker.ui.settings

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.core.content.edit

internal class BiometricChangeListener(
    private val prefs: SharedPreferences, private val biometricEnabled: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        biometricEnabled.value = enabled
        // Written without blocking, since edit's default applies rather than commits.
        prefs.edit { putBoolean("biometric_enabled", enabled) }
    }
}
