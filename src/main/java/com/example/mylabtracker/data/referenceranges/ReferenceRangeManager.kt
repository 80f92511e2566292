package com.example.mylabtracker.data.referenceranges

import android.content.Context
import com.example.mylabtracker.data.values.LabValueDatabase
import com.example.mylabtracker.ui.profile.Gender

object ReferenceRangeManager {

    /**
     * Holt den Referenzbereich für einen Parameter.
     * 1. Prüft benutzerdefinierte Referenzbereiche (Database).
     * 2. Falls keiner vorhanden, wird ein Standard-Referenzbereich zurückgegeben.
     */
    suspend fun getReferenceFor(
        context: Context,
        profileId: String,
        parameterName: String,
        gender: Gender
    ): String {
        val dao = LabValueDatabase.getDatabase(context).referenceRangeDao()
        // This lookup is case-sensitive on parameterName, unlike the default table below.
        val customRange = dao.getRangeFor(profileId, parameterName, gender)

        // A stored range wins even when its rangeText is empty.
        return if (customRange != null) {
            customRange.rangeText
        } else {
            // Standardbereiche, je nach Geschlecht
            getDefaultReferenceFor(parameterName, gender)
        }
    }

    /**
     * Implementiert Standard-Referenzbereiche für häufige Parameter.
     */
    private fun getDefaultReferenceFor(parameter: String, gender: Gender): String {
        // Lowercasing lets "HÄMOGLOBIN" match too; unknown parameters give an empty string.
        return when (parameter.lowercase()) {
            "hämoglobin" -> {
                // No else branch, so a new Gender constant stops compiling here until handled.
                when (gender) {
                    Gender.MALE -> "13.5 – 17.5 g/dl"
                    Gender.FEMALE -> "12.0 – 16.0 g/dl"
                }
            }
            "crp" -> "< 0.5 mg/dl"
            // Weitere Parameter hier hinzufügen …
            else -> ""
        }
    }

    /**
     * Speichert einen benutzerdefinierten Referenzbereich in der Datenbank.
     */
    suspend fun saveCustomRange(
        context: Context,
        profileId: String,
        parameterName: String,
        gender: Gender,
        rangeText: String,
        unit: String = ""
    ) {
        val db = LabValueDatabase.getDatabase(context)
        // A stored range for the same profile, parameter and gender keeps its id, so the insert
        // replaces it; minAge and maxAge remain null.
        val existing = db.referenceRangeDao().getRangeFor(profileId, parameterName, gender)
        db.referenceRangeDao().insert(
            ReferenceRange(
                id = existing?.id ?: java.util.UUID.randomUUID().toString(),
                profileId = profileId,
                parameterName = parameterName,
                gender = gender,
                rangeText = rangeText,
                unit = unit,
                isCustom = true
            )
        )
    }
}
