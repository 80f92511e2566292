/*
 * Restores a JSON backup into the app, one section at a time. Profiles come first: each is saved
 * through ProfileManager, and a map records which new id replaced each backup id. Lab values,
 * medications and events are then inserted through their database DAOs, and each record gets the
 * mapped profile id. A record whose profile was not mapped falls back to the profile that was
 * active when the import began. Any exception stops the import and returns false, and rows already
 * saved are not rolled back here.
 */
package com.example.mylabtracker.data.backup

import android.content.Context
import com.example.mylabtracker.data.medication.EventType
import com.example.mylabtracker.data.medication.Medication
import com.example.mylabtracker.data.medication.MedicalEvent
import com.example.mylabtracker.data.values.LabValue
import com.example.mylabtracker.data.values.LabValueDatabase
import com.example.mylabtracker.ui.profile.Gender
import com.example.mylabtracker.ui.profile.ProfileManager
import java.time.LocalDate
import org.json.JSONArray
import org.json.JSONObject

class BackupImporter(private val context: Context) {

    fun importBackup(json: JSONObject): Boolean {
        return try {
            // With no active profile, nothing is imported. The id is read here, before
            // restoreProfiles changes the active profile, so the fallback is always the profile
            // that was active before the import.
            val currentProfile = ProfileManager.activeProfile.value ?: return false
            val currentProfileId = currentProfile.id

            // Mapa per tenir la relació entre les ID de perfil del backup i els nous IDs creats
            val profileIdMap = mutableMapOf<String, String>()

            // 1. Restaurar Perfils (i construir el mapa d'IDs)
            if (json.has("profiles")) {
                val profilesArray = json.getJSONArray("profiles")
                // This must run before the other sections, because they look up profile ids in the
                // map it fills.
                restoreProfiles(profilesArray, profileIdMap)
            }

            // 2. Restaurar Valors (utilitzant el mapa d'IDs o el perfil actual per defecte)
            if (json.has("labValues")) {
                val labsArray = json.getJSONArray("labValues")
                restoreLabValues(labsArray, profileIdMap, currentProfileId)
            }

            // 3. Restaurar Medicacions
            if (json.has("medications")) {
                val medsArray = json.getJSONArray("medications")
                restoreMedications(medsArray, profileIdMap, currentProfileId)
            }

            // 4. Restaurar Esdeveniments Mèdics
            if (json.has("events")) {
                val eventsArray = json.getJSONArray("events")
                restoreEvents(eventsArray, profileIdMap, currentProfileId)
            }

            true
        } catch (e: Exception) {
            // A malformed date or an unknown event type in any section lands here and turns the
            // whole result into false.
            e.printStackTrace()
            false
        }
    }

    private fun restoreProfiles(array: JSONArray, profileIdMap: MutableMap<String, String>) {
        for (i in 0 until array.length()) {
            val obj = array.getJSONObject(i)
            val oldId = obj.optString("id")
            val name = obj.optString("name")
            val lastName = obj.optString("lastName")
            val genderStr = obj.optString("gender")
            // An empty or unknown gender string becomes MALE instead of failing the import.
            val gender = runCatching { Gender.valueOf(genderStr) }.getOrDefault(Gender.MALE)
            val birthYear = obj.optInt("birthYear")

            val heightInt = obj.optInt("height")
            // A missing height gives optInt 0, which is stored as null, just like an explicit 0.
            val height: Int? = if (heightInt > 0) heightInt else null

            val weightDouble = obj.optDouble("weight")
            // A missing weight gives optDouble NaN, and NaN > 0 is false, so it becomes null.
            val weight: Double? = if (weightDouble > 0) weightDouble else null

            // Guardem el perfil; el nou perfil passa a ser l'actiu
            val success = ProfileManager.saveNewProfile(context, name, lastName, gender, birthYear, height, weight)
            if (success) {
                // The new id is taken from the active profile, which depends on saveNewProfile
                // making the new profile active. If the save fails, the old id stays unmapped, and
                // that profile's records go to the fallback profile. If the backup repeats an old
                // id, the later mapping replaces the earlier one.
                val newProfileId = ProfileManager.activeProfile.value?.id
                if (newProfileId != null) {
                    profileIdMap[oldId] = newProfileId
                }
            }
        }
    }

    private fun restoreLabValues(
        array: JSONArray,
        profileIdMap: MutableMap<String, String>,
        currentProfileId: String
    ) {
        val db = LabValueDatabase.getDatabase(context)
        val dao = db.labValueDao()

        // runBlocking holds the calling thread until every insert in this section has finished on
        // the IO dispatcher.
        kotlinx.coroutines.runBlocking(kotlinx.coroutines.Dispatchers.IO) {
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                val oldProfileId = obj.optString("profileId")
                // For example, a backup id "p1" that was mapped to "n7" gives "n7". A missing
                // profileId reads as an empty string, which only matches a restored profile that
                // also had no id.
                val targetProfileId = profileIdMap[oldProfileId] ?: currentProfileId

                val entity = LabValue(
                    profileId = targetProfileId,
                    name = obj.optString("name"),
                    value = obj.optString("value"),
                    unit = obj.optString("unit").takeIf { it.isNotBlank() },
                    date = LocalDate.parse(obj.optString("date"))
                )
                dao.insert(entity)
            }
        }
    }

    private fun restoreMedications(
        array: JSONArray,
        profileIdMap: MutableMap<String, String>,
        currentProfileId: String
    ) {
        val db = LabValueDatabase.getDatabase(context)
        val dao = db.medicationDao()

        kotlinx.coroutines.runBlocking(kotlinx.coroutines.Dispatchers.IO) {
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                val oldProfileId = obj.optString("profileId")
                val targetProfileId = profileIdMap[oldProfileId] ?: currentProfileId

                val entity = Medication(
                    profileId = targetProfileId,
                    name = obj.optString("name"),
                    dosage = obj.optString("dosage"),
                    unit = obj.optString("unit"),
                    startDate = LocalDate.parse(obj.optString("startDate")),
                    endDate = obj.optString("endDate").takeIf { it.isNotBlank() }?.let { LocalDate.parse(it) },
                    notes = obj.optString("notes").takeIf { it.isNotBlank() }
                )
                dao.insert(entity)
            }
        }
    }

    private fun restoreEvents(
        array: JSONArray,
        profileIdMap: MutableMap<String, String>,
        currentProfileId: String
    ) {
        val db = LabValueDatabase.getDatabase(context)
        val dao = db.medicalEventDao()

        kotlinx.coroutines.runBlocking(kotlinx.coroutines.Dispatchers.IO) {
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                val oldProfileId = obj.optString("profileId")
                val targetProfileId = profileIdMap[oldProfileId] ?: currentProfileId

                val entity = MedicalEvent(
                    profileId = targetProfileId,
                    type = EventType.valueOf(obj.optString("type")),
                    date = LocalDate.parse(obj.optString("date")),
                    endDate = obj.optString("endDate").takeIf { it.isNotBlank() }?.let { LocalDate.parse(it) },
                    description = obj.optString("description"),
                    notes = obj.optString("notes").takeIf { it.isNotBlank() }
                )
                dao.insert(entity)
            }
        }
    }
}
