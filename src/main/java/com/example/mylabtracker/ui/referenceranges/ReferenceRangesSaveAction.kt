/*
 * Saves the edited ranges of one parameter and then refreshes the list of parameters shown on
 * screen. A coroutine copies the parameter with the current edited list and writes it through the
 * DAO. It then closes the sheet, clears the selection and the edit buffer, and finally calls
 * reloadReferenceRanges with the shared loading, parameter, profile and gender states.
 */
package com.example.mylabtracker.ui.referenceranges

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.example.mylabtracker.data.parameters.LabParameter
import com.example.mylabtracker.data.parameters.LabParameterDao
import com.example.mylabtracker.data.parameters.ReferenceRange
import com.example.mylabtracker.ui.profile.Gender
import com.example.mylabtracker.ui.profile.Profile

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ReferenceRangesSaveAction(
    private val scope: CoroutineScope,
    private val labParameterDao: LabParameterDao,
    private val parameter: LabParameter,
    private val editableRangesState: MutableState<List<ReferenceRange>>,
    private val showSheetState: MutableState<Boolean>,
    private val selectedParameterState: MutableState<LabParameter?>,
    private val isLoadingState: MutableState<Boolean>,
    private val allParametersState: MutableState<List<LabParameter>>,
    private val activeProfileState: State<Profile?>,
    private val selectedGenderState: MutableState<Gender>,
    private val parametersState: MutableState<List<ParameterInfo>>
) : Function0<Unit> {
    /**
     * Implementing Function0 lets an instance be passed wherever a plain () -> Unit click callback
     * is expected.
     */
    override fun invoke() {
        save()
    }

    fun save() {
        scope.launch {
            val updatedParameter =
                parameter.copy(reference_ranges = editableRangesState.value)
            labParameterDao.insertParameters(listOf(updatedParameter))
            showSheetState.value = false
            selectedParameterState.value = null
            editableRangesState.value = emptyList()
            // The reload runs only after the insert has returned, so the refreshed list already
            // includes the ranges that were just saved.
            reloadReferenceRanges(
                scope,
                labParameterDao,
                isLoadingState,
                allParametersState,
                activeProfileState,
                selectedGenderState,
                parametersState
            )
        }
    }
}
