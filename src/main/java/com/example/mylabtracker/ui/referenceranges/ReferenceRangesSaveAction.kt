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

/**
 * Saves the edited ranges for one parameter, then resets the sheet and reloads the parameter list.
 */
internal class ReferenceRangesSaveAction(
    private val scope: CoroutineScope,
    private val labParameterDao: LabParameterDao,
    private val parameter: LabParameter,
    private val editableRangesDelegate: MutableState<List<ReferenceRange>>,
    private val showSheetDelegate: MutableState<Boolean>,
    private val selectedParameterDelegate: MutableState<LabParameter?>,
    private val isLoadingDelegate: MutableState<Boolean>,
    private val allParametersDelegate: MutableState<List<LabParameter>>,
    private val activeProfileDelegate: State<Profile?>,
    private val selectedGenderDelegate: MutableState<Gender>,
    private val parametersDelegate: MutableState<List<ParameterInfo>>
) : Function0<Unit> {
    override fun invoke() {
        save()
    }

    fun save() {
        scope.launch {
            // The edited list is read when the coroutine runs, not when this action is built, so
            // later edits are included.
            val updatedParameter =
                parameter.copy(reference_ranges = editableRangesDelegate.value)
            labParameterDao.insertParameters(listOf(updatedParameter))
            // The sheet and selection are cleared only after the write call returns, and the
            // reload starts after that.
            showSheetDelegate.value = false
            selectedParameterDelegate.value = null
            // Cleared after its contents were copied into updatedParameter, so the saved value is
            // unaffected.
            editableRangesDelegate.value = emptyList()
            reloadReferenceRanges(
                scope,
                labParameterDao,
                isLoadingDelegate,
                allParametersDelegate,
                activeProfileDelegate,
                selectedGenderDelegate,
                parametersDelegate
            )
        }
    }
}
