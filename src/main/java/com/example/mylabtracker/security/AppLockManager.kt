/*
 * Stores an unlocked flag in encrypted shared preferences. Every call opens the preferences anew
 * through prefs, which on a key or decryption error deletes the file and starts over, so the app
 * falls back to locked.
 */
package com.example.mylabtracker.security

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyPermanentlyInvalidatedException
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.security.GeneralSecurityException
import javax.crypto.AEADBadTagException

object AppLockManager {
    private const val PREFS_NAME = "app_lock_secure_prefs"
    private const val KEY_UNLOCKED = "is_unlocked"

    private fun createEncryptedPrefs(context: Context) = EncryptedSharedPreferences.create(
        context,
        PREFS_NAME,
        MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    private fun prefs(context: Context): SharedPreferences {
        return try {
            createEncryptedPrefs(context)
        } catch (ex: Exception) {
            // AEADBadTagException and KeyPermanentlyInvalidatedException both extend
            // GeneralSecurityException, so any GeneralSecurityException counts; other exceptions
            // are rethrown unchanged.
            val isKeystoreIssue =
                ex is AEADBadTagException ||
                ex is KeyPermanentlyInvalidatedException ||
                ex is GeneralSecurityException

            if (!isKeystoreIssue) {
                throw ex
            }

            // Recover from a broken keystore or encrypted prefs state.
            context.deleteSharedPreferences(PREFS_NAME)
            // If this second attempt also fails, its exception propagates to the caller.
            createEncryptedPrefs(context)
        }
    }

    /**
     * A missing key, including after a reset or a recovery, reads as locked.
     */
    fun isUnlocked(context: Context): Boolean = prefs(context).getBoolean(KEY_UNLOCKED, false)

    fun unlock(context: Context) {
        prefs(context).edit().putBoolean(KEY_UNLOCKED, true).apply()
    }

    fun lock(context: Context) {
        prefs(context).edit().putBoolean(KEY_UNLOCKED, false).apply()
    }

    fun reset(context: Context) {
        // Removes every key in this file, not only the flag; apply writes asynchronously.
        prefs(context).edit().clear().apply()
    }
}
