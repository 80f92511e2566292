/*
 * Click handler bound to one medication: invoking it passes that medication's id to
 * onMedicationClick.
 */
package com.example.mylabtracker.ui.medication

import com.example.mylabtracker.data.medication.Medication

internal class MedicationListClick2(private val onMedicationClick: (Long) -> Unit, private val medication: Medication) : () -> Unit {
    override fun invoke() {
        onMedicationClick(medication.id)
    }
}
