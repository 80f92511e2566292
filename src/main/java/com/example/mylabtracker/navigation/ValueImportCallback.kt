/*
 * Function object that stores reviewed import groups as lab values of one fixed profile and then
 * leaves the current screen. The profile and the controller are captured when the object is built.
 */
package com.example.mylabtracker.navigation

import androidx.navigation.NavHostController
import com.example.mylabtracker.data.values.LabValue
import com.example.mylabtracker.data.values.LabValueDao
import com.example.mylabtracker.importflow.PendingImportGroup
import com.example.mylabtracker.ui.profile.Profile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Imports the reviewed groups in IO, then pops the back stack on Main. */
internal class ValueImportCallback(
    private val dao: LabValueDao,
    private val profile: Profile,
    private val navController: NavHostController,
) : (List<PendingImportGroup>) -> Unit {
    /**
     * Every call starts a fresh coroutine, so calling it twice inserts the same values twice. With
     * two groups of three and two values, five insert calls run before one pop.
     */
    override fun invoke(groups: List<PendingImportGroup>) {
        // Inserts run off the main thread in a scope not tied to any lifecycle, so they continue
        // after the screen leaves.
        CoroutineScope(Dispatchers.IO).launch {
            // One row per value, with its unit; the date comes from its group.
            groups.forEach { group ->
                group.values.forEach { value ->
                    dao.insert(
                        LabValue(
                            profileId = profile.id,
                            name = value.name,
                            value = value.value,
                            unit = value.unit,
                            date = group.date
                        )
                    )
                }
            }
            // Navigation must run on Main. This pops only after every insert finishes, and still
            // pops when groups is empty.
            CoroutineScope(Dispatchers.Main).launch {
                // Pops whichever entry is on top when this Main coroutine runs.
                navController.popBackStack()
            }
        }
    }
}
