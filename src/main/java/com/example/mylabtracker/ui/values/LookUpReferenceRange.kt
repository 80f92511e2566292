/*
 * Looks up a parameter name and finds the reference range that fits the active profile's gender
 * and age. It writes the formatted text and a visibility flag into Compose state that the caller
 * owns.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.mylabtracker.data.parameters.LabParameterRepository
import com.example.mylabtracker.data.parameters.ReferenceRangeHelper
import com.example.mylabtracker.ui.profile.Profile

suspend fun lookUpReferenceRange(
    repository: LabParameterRepository,
    parameterName: MutableState<String>,
    activeProfile: State<Profile?>,
    referenceRangeText: MutableState<String>,
    showReferenceInfo: MutableState<Boolean>
) {
    try {
        // Only the first search hit is used; with no hit (or no name yet) the info is hidden and
        // the old text stays.
        val parameter = repository.searchParameters(parameterName.value).firstOrNull()
        if (parameter != null) {
            // The age comes from the profile's birth year. If the profile is null, this line
            // throws and the catch below hides the info.
            val age = ReferenceRangeHelper.calculateAge(activeProfile.value!!.birthYear)
            val range = ReferenceRangeHelper.findApplicableRange(
                parameter,
                activeProfile.value!!.gender,
                age
            )
            referenceRangeText.value = ReferenceRangeHelper.formatRange(range)
            // The text is written even when no range applies, but it is shown only when a range
            // exists.
            showReferenceInfo.value = range != null
        } else {
            showReferenceInfo.value = false
        }
    } catch (e: Exception) {
        showReferenceInfo.value = false
    }
}
