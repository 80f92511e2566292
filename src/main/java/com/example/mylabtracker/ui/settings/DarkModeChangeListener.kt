/*
 * Applies a dark-mode toggle to three places in turn: the Compose state driving the UI, the flag
 * in the SecurePrefs instance, and plain shared preferences under dark_mode.
 */
package com.example.mylabtracker.ui.settings

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.core.content.edit
import com.example.mylabtracker.security.SecurePrefs

internal class DarkModeChangeListener(
    private val context: Context,
    private val prefs: SharedPreferences,
    private val darkMode: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        darkMode.value = enabled
        SecurePrefs.getInstance(context).isDarkModeEnabled = enabled
        prefs.edit { putBoolean("dark_mode", enabled) }
    }
}
