/*
 * Saves a new lab value for a profile from the entry form's text fields and chosen date, then
 * navigates back.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.runtime.MutableState
import com.example.mylabtracker.data.values.LabValue
import com.example.mylabtracker.data.values.LabValueDao
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SaveLabValueClick(
    private val scope: CoroutineScope,
    private val parameterNameState: MutableState<String>,
    private val valueState: MutableState<String>,
    private val unitState: MutableState<String>,
    private val profileId: String,
    private val labValueDao: LabValueDao,
    private val onNavigateBack: () -> Unit,
    private val selectedDateState: MutableState<LocalDate>
) : () -> Unit {
    /**
     * A whitespace-only field also counts as blank, so a value of "  " makes the click do nothing
     * at all.
     */
    override fun invoke() {
        // Only saves once name, value and unit are all filled in
        if (!parameterNameState.value.isBlank() && !valueState.value.isBlank() && !unitState.value.isBlank()) {
            scope.launch {
                // The form state is read when the coroutine runs, not at click time, and the value
                // is stored as its raw text.
                labValueDao.insert(
                    LabValue(
                        profileId = profileId,
                        name = parameterNameState.value,
                        value = valueState.value,
                        unit = unitState.value,
                        date = selectedDateState.value
                    )
                )
                // Runs only after insert returns, so if insert throws the screen is not left.
                onNavigateBack()
            }
        }
    }
}
