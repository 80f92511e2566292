/*
 * Keeps the user's profiles in memory together with an observable active profile, and stores them
 * in encrypted shared preferences as one JSON array plus the active profile id. init must run
 * first to load the list and re-link the active profile by id. Each change updates the list and
 * the StateFlow first, then persist rewrites the whole array and the active id. Reads and writes
 * both open the store through a helper that deletes and recreates the file after a security
 * exception. Profiles are converted to and from JSON objects with fixed keys.
 */
package com.example.mylabtracker.ui.profile

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyPermanentlyInvalidatedException
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.security.GeneralSecurityException
import java.util.UUID
import javax.crypto.AEADBadTagException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

object ProfileManager {

    private const val PREFS_NAME = "secure_prefs"
    private const val KEY_PROFILES_JSON = "profiles_json"
    private const val KEY_ACTIVE_PROFILE_ID = "active_profile_id"

    /**
     * In-memory list kept in insertion order; init and the create, update and delete methods
     * change it, and persist writes it out whole.
     */
    private val profiles = mutableListOf<Profile>()

    private val _activeProfile = MutableStateFlow<Profile?>(null)
    val activeProfile: StateFlow<Profile?> = _activeProfile.asStateFlow()

    // -------------------------------------------------------------------------
    // Init
    // -------------------------------------------------------------------------

    fun init(context: Context) {
        val prefs = getEncryptedPrefsSafe(context)

        // Clearing first means a repeated init reloads from storage instead of appending
        // duplicates.
        profiles.clear()

        val jsonStr = prefs.getString(KEY_PROFILES_JSON, null)
        if (!jsonStr.isNullOrBlank()) {
            // Malformed stored JSON throws here, and this method does not catch it.
            val arr = JSONArray(jsonStr)

            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                profiles.add(profileFromJson(obj))
            }
        }

        val activeId = prefs.getString(KEY_ACTIVE_PROFILE_ID, null)
        // A missing or stale stored id leaves no active profile rather than picking one.
        _activeProfile.value = profiles.firstOrNull { it.id == activeId }
    }

    // -------------------------------------------------------------------------
    // Read Access
    // -------------------------------------------------------------------------

    fun getProfiles(): List<Profile> = profiles.toList()

    fun hasValidProfile(): Boolean {
        val profile = _activeProfile.value ?: return false
        return profile.isComplete
    }

    // -------------------------------------------------------------------------
    // Create / Update / Delete
    // -------------------------------------------------------------------------

    fun saveNewProfile(
        context: Context,
        name: String,
        lastName: String,
        gender: Gender,
        birthYear: Int,
        height: Int? = null,
        weight: Double? = null,
        diagnoses: List<String> = emptyList()
    ): Boolean {
        val profile = Profile(
            id = UUID.randomUUID().toString(),
            name = name,
            lastName = lastName,
            gender = gender,
            birthYear = birthYear,
            height = height,
            weight = weight,
            diagnoses = diagnoses
        )

        // A rejected profile is not stored or made active, and nothing is persisted.
        if (!profile.isComplete) {
            return false
        }

        profiles.add(profile)
        _activeProfile.value = profile
        persist(context)
        return true
    }

    fun updateActiveProfile(
        context: Context,
        name: String,
        lastName: String,
        gender: Gender,
        birthYear: Int,
        height: Int? = null,
        weight: Double? = null,
        diagnoses: List<String> = emptyList()
    ) {
        val current = _activeProfile.value ?: return

        // copy keeps the existing id, so the list entry can be found and replaced in place.
        val updated = current.copy(
            name = name,
            lastName = lastName,
            gender = gender,
            birthYear = birthYear,
            height = height,
            weight = weight,
            diagnoses = diagnoses
        )

        val index = profiles.indexOfFirst { it.id == current.id }
        // If the active profile is no longer in the list, nothing is changed or persisted.
        if (index >= 0) {
            profiles[index] = updated
            _activeProfile.value = updated
            persist(context)
        }
    }

    fun setActiveProfile(profileId: String, context: Context) {
        // An unknown id clears the active profile, and that empty selection is persisted too.
        _activeProfile.value = profiles.firstOrNull { it.id == profileId }
        persist(context)
    }

    fun deleteActiveProfile(context: Context) {
        val current = _activeProfile.value ?: return
        profiles.removeAll { it.id == current.id }
        // After deletion the first remaining profile becomes active, or none when the list is now
        // empty.
        _activeProfile.value = profiles.firstOrNull()
        persist(context)
    }

    // -------------------------------------------------------------------------
    // Persistence
    // -------------------------------------------------------------------------

    private fun persist(context: Context) {
        val prefs = getEncryptedPrefsSafe(context)
        // The active profile is saved only as its id, so init can link it back to the matching
        // list entry.
        val arr = JSONArray()

        profiles.forEach { profile ->
            arr.put(profileToJson(profile))
        }

        prefs.edit()
            .putString(KEY_PROFILES_JSON, arr.toString())
            .putString(KEY_ACTIVE_PROFILE_ID, _activeProfile.value?.id)
            .apply()
    }

    private fun getEncryptedPrefsSafe(context: Context): SharedPreferences {
        return try {
            createEncryptedPrefs(context)
        } catch (e: Exception) {
            // Any security exception, including a bad authentication tag or a permanently
            // invalidated key, counts as recoverable.
            val recoverable =
                e is AEADBadTagException ||
                        e is KeyPermanentlyInvalidatedException ||
                        e is GeneralSecurityException

            if (recoverable) {
                // Recovery deletes the encrypted file, losing all stored profiles and the active
                // id; if the second create also fails, that exception propagates.
                context.deleteSharedPreferences(PREFS_NAME)
                createEncryptedPrefs(context)
            } else {
                throw e
            }
        }
    }

    private fun createEncryptedPrefs(context: Context): SharedPreferences {
        // Preference keys use deterministic AES256-SIV so they can be looked up by name, and
        // values use AES256-GCM.
        return EncryptedSharedPreferences.create(
            context,
            PREFS_NAME,
            MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    private fun profileToJson(profile: Profile): JSONObject {
        return JSONObject().apply {
            put("id", profile.id)
            put("name", profile.name)
            put("lastName", profile.lastName)
            // Gender is stored by its enum name and restored with valueOf, which throws on an
            // unknown name.
            put("gender", profile.gender.name)
            put("birthYear", profile.birthYear)
            // A missing height or weight is written as an explicit JSON null, which
            // profileFromJson reads back as null.
            put("height", profile.height ?: JSONObject.NULL)
            put("weight", profile.weight ?: JSONObject.NULL)

            val diagnosesArr = JSONArray()
            profile.diagnoses.forEach { diagnosesArr.put(it) }
            put("diagnoses", diagnosesArr)
        }
    }

    private fun profileFromJson(obj: JSONObject): Profile {
        val diagnoses = mutableListOf<String>()

        // A missing or null diagnoses entry gives an empty list, so records without the key still
        // load.
        if (obj.has("diagnoses") && !obj.isNull("diagnoses")) {
            val diagnosesArr = obj.getJSONArray("diagnoses")
            for (i in 0 until diagnosesArr.length()) {
                diagnoses.add(diagnosesArr.getString(i))
            }
        }

        // For height and weight, has plus isNull covers both a missing key and JSON null, where
        // getInt or getDouble would throw.
        return Profile(
            id = obj.getString("id"),
            name = obj.getString("name"),
            lastName = obj.getString("lastName"),
            gender = Gender.valueOf(obj.getString("gender")),
            birthYear = obj.getInt("birthYear"),
            height = if (obj.has("height") && !obj.isNull("height")) obj.getInt("height") else null,
            weight = if (obj.has("weight") && !obj.isNull("weight")) obj.getDouble("weight") else null,
            diagnoses = diagnoses
        )
    }
}
