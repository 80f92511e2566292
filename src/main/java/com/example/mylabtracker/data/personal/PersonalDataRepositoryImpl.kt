/*
 * Stores PersonalData as five string entries in the injected preferences and rebuilds it on load.
 * Every field is written with putString, including null ones. The name entry alone decides whether
 * a record exists.
 */
package com.example.mylabtracker.data.personal

import android.content.SharedPreferences
import java.time.LocalDate

/**
 * Verschlüsselte, schlichte Implementierung basierend auf EncryptedSharedPreferences.
 * Die EncryptedSharedPreferences müssen von aussen erzeugt und an den Konstruktor übergeben werden.
 */
class PersonalDataRepositoryImpl(
    private val encryptedPreferences: SharedPreferences
) : PersonalDataRepository {

    override fun load(): PersonalData? {
        // A missing name means no record, so load returns null even if other keys exist.
        val fullName = encryptedPreferences.getString(KEY_FULL_NAME, null) ?: return null
        val birthDateString = encryptedPreferences.getString(KEY_BIRTH_DATE, null)
        // Dates round-trip as ISO text through LocalDate.toString and parse. Other text makes
        // parse throw DateTimeParseException.
        val birthDate = birthDateString?.let { LocalDate.parse(it) }
        val genderName = encryptedPreferences.getString(KEY_GENDER, null)
        // valueOf throws IllegalArgumentException if the stored text matches no Gender constant.
        val gender = genderName?.let { Gender.valueOf(it) }
        val doctor = encryptedPreferences.getString(KEY_DOCTOR, null)
        val diagnoses = encryptedPreferences.getString(KEY_DIAGNOSES, null)

        return PersonalData(
            fullName = fullName,
            birthDate = birthDate,
            gender = gender,
            doctor = doctor,
            diagnoses = diagnoses
        )
    }

    override fun save(data: PersonalData) {
        // apply() writes asynchronously and reports no failure. A load right after it still sees
        // the new values in memory.
        encryptedPreferences.edit()
            .putString(KEY_FULL_NAME, data.fullName)
            .putString(KEY_BIRTH_DATE, data.birthDate?.toString())
            .putString(KEY_GENDER, data.gender?.name)
            .putString(KEY_DOCTOR, data.doctor)
            .putString(KEY_DIAGNOSES, data.diagnoses)
            .apply()
    }

    /**
     * Reads storage again instead of using a cached copy.
     */
    override fun isComplete(): Boolean {
        val data = load()
        return data != null && data.isComplete()
    }

    private companion object {
        const val KEY_FULL_NAME = "personal_full_name"
        const val KEY_BIRTH_DATE = "personal_birth_date"
        const val KEY_GENDER = "personal_gender"
        const val KEY_DOCTOR = "personal_doctor"
        const val KEY_DIAGNOSES = "personal_diagnoses"
    }
}
