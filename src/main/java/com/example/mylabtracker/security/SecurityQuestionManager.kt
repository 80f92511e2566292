/*
 * Saves a chosen security question and a salted PBKDF2 hash of its answer in SecurePrefs, and
 * checks later answers against that hash. Answers pass through normalize both before hashing and
 * before checking, so both sides compare the same form. The stored string is "pbkdf2$", then the
 * Base64 salt, "$" and the Base64 hash.
 */
package com.example.mylabtracker.security

import android.content.Context
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Locale
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

object SecurityQuestionManager {
    private const val HASH_PREFIX = "pbkdf2$"
    private const val HASH_ALGORITHM = "PBKDF2WithHmacSHA1"
    private const val HASH_ITERATIONS = 60_000
    private const val SALT_LENGTH = 16
    private const val KEY_LENGTH_BITS = 256

    /**
     * questionId is stored unchecked; getStoredQuestion returns null if it matches no
     * SecurityQuestion.
     */
    fun setSecurityQuestion(context: Context, questionId: String, answerPlain: String) {
        val prefs = SecurePrefs.getInstance(context)
        val normalizedAnswer = normalize(answerPlain)

        prefs.securityQuestionId = questionId
        prefs.securityAnswerHash = hashAnswer(normalizedAnswer)
    }

    fun getStoredQuestion(context: Context): SecurityQuestion? {
        val prefs = SecurePrefs.getInstance(context)
        val id = prefs.securityQuestionId ?: return null
        return SecurityQuestion.entries.firstOrNull { it.id == id }
    }

    fun checkAnswer(context: Context, answerPlain: String): Boolean {
        val prefs = SecurePrefs.getInstance(context)
        val storedHash = prefs.securityAnswerHash ?: return false
        val normalizedAnswer = normalize(answerPlain)

        if (!storedHash.startsWith(HASH_PREFIX)) {
            // Answers saved in the earlier format are compared directly and then re-saved as a hash.
            val matches = MessageDigest.isEqual(
                storedHash.toByteArray(Charsets.UTF_8),
                normalizedAnswer.toByteArray(Charsets.UTF_8)
            )
            if (matches) {
                prefs.securityAnswerHash = hashAnswer(normalizedAnswer)
            }
            return matches
        }

        // Base64 never contains '$', so a valid value splits into exactly salt and hash.
        val parts = storedHash.removePrefix(HASH_PREFIX).split('$')
        if (parts.size != 2) return false
        return try {
            val salt = Base64.decode(parts[0], Base64.NO_WRAP)
            val expected = Base64.decode(parts[1], Base64.NO_WRAP)
            MessageDigest.isEqual(deriveKey(normalizedAnswer, salt), expected)
        } catch (ex: IllegalArgumentException) {
            false
        }
    }

    private fun hashAnswer(normalizedAnswer: String): String {
        // A fresh 16-byte salt on each save means the same answer hashes differently every time,
        // so a check must reuse the stored salt.
        val salt = ByteArray(SALT_LENGTH).also { SecureRandom().nextBytes(it) }
        val hash = deriveKey(normalizedAnswer, salt)
        return HASH_PREFIX +
            Base64.encodeToString(salt, Base64.NO_WRAP) + "$" +
            Base64.encodeToString(hash, Base64.NO_WRAP)
    }

    private fun deriveKey(normalizedAnswer: String, salt: ByteArray): ByteArray {
        // 60,000 iterations yield a 256-bit, 32-byte key.
        val spec = PBEKeySpec(normalizedAnswer.toCharArray(), salt, HASH_ITERATIONS, KEY_LENGTH_BITS)
        return try {
            SecretKeyFactory.getInstance(HASH_ALGORITHM).generateSecret(spec).encoded
        } finally {
            // Wipes the spec's copy of the answer characters even when derivation throws.
            spec.clearPassword()
        }
    }

    /**
     * Example: "  Blue   Car " becomes "blue car".
     */
    private fun normalize(input: String): String {
        return input
            .trim()
            .lowercase(Locale.ROOT)
            .replace(Regex("\\s+"), " ")
    }
}
