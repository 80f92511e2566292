/*
 * Builds the content lambda for one row of a lazy list. The row reads list at the given index, so
 * the index must lie within list. The card shows the name, category with unit, and reference text
 * of that ParameterInfo, and its click fills the shared sheet states.
 */
package com.example.mylabtracker.ui.referenceranges

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.mylabtracker.data.parameters.LabParameter
import com.example.mylabtracker.data.parameters.ReferenceRange

/**
 * One parameter card of the list. A tap finds its parameter again by German name and opens the
 * sheet on a working copy of its stored ranges; the database is written only by the save button.
 */
internal fun ParameterItemBody(
    list: List<ParameterInfo>,
    allParameters: MutableState<List<LabParameter>>,
    selectedParameter: MutableState<LabParameter?>,
    editableRanges: MutableState<List<ReferenceRange>>,
    showSheet: MutableState<Boolean>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val param = list[index]
    Card(
        modifier = Modifier.fillMaxWidth(),
        onClick = {
            val lp = allParameters.value.find { it.name_de == param.name }
            if (lp != null) {
                // When no LabParameter has a matching name_de, the tap does nothing. Otherwise
                // both values are set before showSheet, so the sheet opens with the parameter and
                // its ranges already in place.
                selectedParameter.value = lp
                editableRanges.value = lp.reference_ranges
                showSheet.value = true
            }
        }
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(param.name, style = MaterialTheme.typography.titleMedium)
            Text("${param.category} · ${param.unit}", style = MaterialTheme.typography.bodySmall)
            // referenceText is shown as given; the card does not build it from the ranges.
            Text("Referenz: ${param.referenceText}", style = MaterialTheme.typography.bodyMedium)
        }
    }
}
