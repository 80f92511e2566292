/*
 * Builds a display string of the reference range for each parameter name in the grouped values and
 * publishes them as one map into the shared cache state. For each name it takes the first DAO
 * search match, picks the range for the active profile's gender and age, and formats it.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.mylabtracker.data.parameters.LabParameterDao
import com.example.mylabtracker.data.parameters.ReferenceRangeHelper
import com.example.mylabtracker.data.values.LabValue
import com.example.mylabtracker.ui.profile.Profile

internal class ReferenceRangeLoader(
    private val groupedByParameter: Map<String, List<LabValue>>,
    private val activeProfile: State<Profile?>,
    private val labParameterDao: LabParameterDao,
    private val referenceCache: MutableState<Map<String, String>>
) {
    suspend fun load() {
        val refs = mutableMapOf<String, String>()
        // Without an active profile there is nothing to load, and the cache stays as it is.
        val profile = activeProfile.value ?: return
        val age = ReferenceRangeHelper.calculateAge(profile.birthYear)

        groupedByParameter.keys.forEach { parameterName ->
            try {
                val parameters = labParameterDao.searchParameters(parameterName)
                if (parameters.isNotEmpty()) {
                    val parameter = parameters.first()
                    val currentProfile = activeProfile.value!!
                    val matchingRange = ReferenceRangeHelper.findApplicableRange(parameter, currentProfile.gender, age)
                    refs[parameterName] = ReferenceRangeHelper.formatRange(matchingRange)
                }
            } catch (e: Exception) {
                // A failed lookup or format shows "-" for that name instead of stopping the other
                // names.
                refs[parameterName] = "-"
            }
        }

        // The cache is replaced whole, so names with no search match drop out of it.
        referenceCache.value = refs
    }
}
