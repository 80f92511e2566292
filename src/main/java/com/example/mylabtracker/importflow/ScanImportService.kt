/*
 * Saves pending import groups as lab values for the currently active profile. Each candidate
 * becomes one inserted row stamped with its group's date, in list order.
 */
package com.example.mylabtracker.importflow

import com.example.mylabtracker.data.values.LabValue
import com.example.mylabtracker.data.values.LabValueDao
import com.example.mylabtracker.ui.profile.ProfileManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ScanImportService(
    private val labValueDao: LabValueDao,
    private val profileManager: ProfileManager
) {
    suspend fun importGroups(groups: List<PendingImportGroup>) {
        // The inserts run on the IO dispatcher, and the call suspends until they finish.
        withContext(Dispatchers.IO) {
            // With no active profile the whole import is skipped: nothing is inserted and no error
            // is raised.
            val profileId = profileManager.activeProfile.value?.id ?: return@withContext
            groups.forEach { group ->
                group.values.forEach { candidate ->
                    labValueDao.insert(
                        LabValue(
                            profileId = profileId,
                            name = candidate.name,
                            value = candidate.value,
                            unit = candidate.unit,
                            date = group.date
                        )
                    )
                }
            }
        }
    }
}
