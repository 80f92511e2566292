/*
 * Holds the PIN, the setup flag, the security question data, the failed login count and the dark
 * mode setting in one SharedPreferences that is chosen once per process. The getInstance singleton
 * opens it with the application context, and the init block picks the plain fallback file if that
 * file already has the setup key, otherwise the encrypted prefs. All properties read and write
 * that one file, and apply persists their changes asynchronously.
 */
package com.example.mylabtracker.security

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class SecurePrefs private constructor(context: Context) {

    /**
     * Either the fallback file or the encrypted file; it stays fixed for the singleton's lifetime.
     */
    private val prefs: SharedPreferences

    init {
        // Encrypted prefs only: if they cannot be created, the error is thrown and the PIN is never
        // written to plain prefs. Fallback prefs that an earlier version left are still read.
        val fallbackPrefs = context.getSharedPreferences(PREFS_NAME_FALLBACK, Context.MODE_PRIVATE)

        // If we're in a state that suggests we were already using fallback, use it
        prefs = if (fallbackPrefs.contains(KEY_SETUP_COMPLETED)) {
            // Reached only when the fallback file already contains KEY_SETUP_COMPLETED, whether
            // its value is true or false.
            Log.i("SecurePrefs", "Using existing fallback SharedPreferences")
            fallbackPrefs
        } else {
            try {
                // Try to create/access encrypted prefs
                EncryptedSharedPreferences.create(
                    context,
                    PREFS_NAME,
                    MasterKey.Builder(context)
                        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                        .build(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            } catch (exception: Exception) {
                Log.e("SecurePrefs", "Encryption failed", exception)
                // Rethrown, so getInstance fails and caches no instance, and the next call tries
                // again.
                throw exception
            }
        }
    }

    var isSetupCompleted: Boolean
        get() = prefs.getBoolean(KEY_SETUP_COMPLETED, false)
        set(value) = prefs.edit().putBoolean(KEY_SETUP_COMPLETED, value).apply()

    /**
     * Setting null removes the key, since SharedPreferences treats putString with null as a
     * remove.
     */
    var pin: String?
        get() = prefs.getString(KEY_PIN, null)
        set(value) = prefs.edit().putString(KEY_PIN, value).apply()

    fun checkPin(input: String): Boolean {
        // With no PIN stored this is false for every input; the comparison is plain string
        // equality.
        return pin == input
    }

    // Security Question (local)
    var securityQuestionId: String?
        get() = prefs.getString(KEY_SECURITY_QUESTION_ID, null)
        set(value) = prefs.edit().putString(KEY_SECURITY_QUESTION_ID, value).apply()

    /**
     * SecurityQuestionManager writes this as "pbkdf2$salt$hash" and also reads an older unprefixed
     * value.
     */
    var securityAnswerHash: String?
        get() = prefs.getString(KEY_SECURITY_ANSWER_HASH, null)
        set(value) = prefs.edit().putString(KEY_SECURITY_ANSWER_HASH, value).apply()

    // Failed login attempts
    var failedLoginAttempts: Int
        get() = prefs.getInt(KEY_FAILED_LOGIN_ATTEMPTS, 0)
        set(value) = prefs.edit().putInt(KEY_FAILED_LOGIN_ATTEMPTS, value).apply()

    fun resetFailedAttempts() {
        failedLoginAttempts = 0
    }

    // Dark mode
    var isDarkModeEnabled: Boolean
        get() = prefs.getBoolean(KEY_DARK_MODE, false)
        set(enabled) = prefs.edit().putBoolean(KEY_DARK_MODE, enabled).apply()

    companion object {
        private const val PREFS_NAME = "secure_prefs"
        private const val PREFS_NAME_FALLBACK = "secure_prefs_fallback"
        private const val KEY_SETUP_COMPLETED = "setup_completed"
        private const val KEY_PIN = "user_pin"
        private const val KEY_SECURITY_QUESTION_ID = "security_question_id"
        private const val KEY_SECURITY_ANSWER_HASH = "security_answer_hash"
        private const val KEY_FAILED_LOGIN_ATTEMPTS = "failed_login_attempts"
        private const val KEY_DARK_MODE = "dark_mode"

        @Volatile
        private var instance: SecurePrefs? = null

        // Double-checked locking: the volatile read skips the lock once the instance exists, and
        // the second check inside synchronized stops two threads from both constructing one;
        // applicationContext avoids holding an Activity.
        fun getInstance(context: Context): SecurePrefs {
            return instance ?: synchronized(this) {
                instance ?: SecurePrefs(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }
}
