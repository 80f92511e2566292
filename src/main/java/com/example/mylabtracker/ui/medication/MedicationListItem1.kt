/*
 * Draws the list row at a given index as a MedicationCard, whose click handler reports that row's
 * medication id through onMedicationClick.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.mylabtracker.data.medication.Medication
import java.time.format.DateTimeFormatter

class MedicationListItem1(private val items: List<Medication>, private val dateFormatter: DateTimeFormatter, private val onMedicationClick: (Long) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, since an out-of-range index makes get throw.
        val medication = items.get(index)
        MedicationCard(
            medication = medication,
            dateFormatter = dateFormatter,
            onClick = MedicationListClick1(onMedicationClick, medication)
        )
    }
}
