/*
 * Exports every profile that ProfileManager returns, with its lab values, medications and medical
 * events, into one pretty-printed JSON file in app-private storage. createBackup runs on the IO
 * dispatcher and takes one snapshot of each DAO flow per profile. It builds a JSONObject with a
 * format number, a timestamp and one array per kind of data, then writes it to a fixed file.
 * getLatestBackup only checks whether that file exists. Errors come back as Result.failure instead
 * of being thrown.
 */
package com.example.mylabtracker.data.backup

import android.content.Context
import com.example.mylabtracker.data.medication.MedicalEvent
import com.example.mylabtracker.data.medication.Medication
import com.example.mylabtracker.data.values.LabValue
import com.example.mylabtracker.data.values.LabValueDatabase
import com.example.mylabtracker.ui.profile.ProfileManager
import java.io.File
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import org.json.JSONArray
import org.json.JSONObject

/**
 * The constructor creates the backup directory, so createBackup's write normally finds it in
 * place.
 */
class BackupManager(private val context: Context) {
    private val db = LabValueDatabase.getDatabase(context)
    // App-private internal storage, which other apps cannot read; "Backup teilen" hands it on.
    private val backupDir = File(context.filesDir, "backups")
    /**
     * The name is fixed and writeText overwrites the file, so only the most recent backup is kept
     * here.
     */
    private val backupFile = File(backupDir, "MyLabTracker_Backup.json")

    init {
        // Backup-Verzeichnis erstellen, falls es nicht existiert
        if (!backupDir.exists()) {
            backupDir.mkdirs()
        }
    }

    /**
     * Gathers rows for each profile into three flat lists, serialises them and returns the written
     * file. Any exception in the DAO reads, the JSON building or the write becomes Result.failure.
     */
    suspend fun createBackup(): Result<File> = withContext(Dispatchers.IO) {
        try {
            // Daten aus der Datenbank sammeln
            val profiles = ProfileManager.getProfiles()
            val allLabValues = mutableListOf<LabValue>()
            val allMedications = mutableListOf<Medication>()
            val allEvents = mutableListOf<MedicalEvent>()

            // Daten für jedes Profil sammeln
            for (profile in profiles) {
                // first() takes one emission and stops collecting, which gives the current rows
                // instead of a live subscription. With no profiles, all lists stay empty and empty
                // arrays are written.
                val labValues = db.labValueDao().getForProfile(profile.id).first()
                val medications = db.medicationDao().getAllForProfile(profile.id).first()
                val events = db.medicalEventDao().getAllForProfile(profile.id).first()
                allLabValues.addAll(labValues)
                allMedications.addAll(medications)
                allEvents.addAll(events)
            }

            // JSON erstellen
            val json = JSONObject().apply {
                // The format number is stored so a reader can check which layout of keys it is
                // parsing.
                put("version", 3)
                put("createdAt", LocalDateTime.now().toString())

                // Profile als Array
                put("profiles", JSONArray().apply {
                    profiles.forEach { profile ->
                        put(JSONObject().apply {
                            put("id", profile.id)
                            put("name", profile.name)
                            put("lastName", profile.lastName)
                            put("gender", profile.gender.name)
                            put("birthYear", profile.birthYear)
                            // JSONObject drops a key when put with null, so a missing height or
                            // weight is written as 0 / 0.0 to keep the key present; a reader
                            // cannot tell null apart from these values.
                            put("height", profile.height ?: 0)
                            put("weight", profile.weight ?: 0.0)
                        })
                    }
                })

                // Profil-IDs als Array
                put("profileIds", JSONArray().apply {
                    // Repeats each profile id as a flat list, in the same order as the profiles
                    // array.
                    profiles.forEach { put(it.id) }
                })

                // Laborwerte als Array
                put("labValues", JSONArray().apply {
                    allLabValues.forEach { value ->
                        put(JSONObject().apply {
                            put("id", value.id)
                            put("profileId", value.profileId)
                            put("name", value.name)
                            put("value", value.value)
                            // A null unit becomes "", so it looks the same as a unit that is
                            // actually empty.
                            put("unit", value.unit ?: "")
                            put("date", value.date.toString())
                        })
                    }
                })

                // Medikamente als Array
                put("medications", JSONArray().apply {
                    allMedications.forEach { med ->
                        put(JSONObject().apply {
                            // Medications and events store only their profileId and no row id of
                            // their own.
                            put("profileId", med.profileId)
                            put("name", med.name)
                            put("dosage", med.dosage)
                            put("unit", med.unit)
                            put("startDate", med.startDate.toString())
                            // An ongoing medication with no endDate is written as "" rather than
                            // leaving the key out.
                            put("endDate", med.endDate?.toString() ?: "")
                            put("notes", med.notes ?: "")
                        })
                    }
                })

                // Medizinische Ereignisse als Array
                put("events", JSONArray().apply {
                    allEvents.forEach { event ->
                        put(JSONObject().apply {
                            put("profileId", event.profileId)
                            // The enum is stored by constant name, so renaming a constant changes
                            // what gets written.
                            put("type", event.type.name)
                            put("date", event.date.toString())
                            put("endDate", event.endDate?.toString() ?: "")
                            put("description", event.description)
                            put("notes", event.notes ?: "")
                        })
                    }
                })
            }

            // Backup speichern
            backupFile.writeText(json.toString(2)) // toString(2) für schön formatiertes JSON

            // The returned File is the same fixed path each time, ready to be handed on for
            // sharing.
            Result.success(backupFile)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The file's content is not checked. Any existing file is returned, including one written by
     * an earlier run of the app.
     */
    fun getLatestBackup(): File? {
        return if (backupFile.exists()) backupFile else null
    }
}
