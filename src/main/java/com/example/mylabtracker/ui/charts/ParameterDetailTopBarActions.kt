/*
 * Turns a tap on a top-bar icon into a one-shot export: the coroutine raises the shared export
 * flag, runs PDF creation and sharing on the IO dispatcher, then lowers the flag and reports the
 * outcome. All chart, profile and list state is handed through unchanged to
 * exportParameterDetailPdf, so this function only orchestrates threading and feedback.
 */
package com.example.mylabtracker.ui.charts

import android.content.Context
import android.widget.Toast

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.example.mylabtracker.data.medication.MedicalEvent
import com.example.mylabtracker.data.medication.Medication
import com.example.mylabtracker.data.values.LabValue
import com.example.mylabtracker.ui.profile.Profile
import com.example.mylabtracker.utils.PdfOpenHelper
import com.github.mikephil.charting.charts.LineChart

import java.time.format.DateTimeFormatter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Aktion der TopAppBar: erstellt im Hintergrund ein PDF des Parameters und teilt es.
 * Waehrend des Exports ist der Button deaktiviert; das Ergebnis wird per Toast gemeldet.
 */
@Composable
internal fun RowScope.ParameterDetailTopBarActions(
    scope: CoroutineScope,
    context: Context,
    isExporting: MutableState<Boolean>,
    parameterName: String,
    activeProfile: State<Profile?>,
    chartRef: MutableState<LineChart?>,
    referenceRangeText: MutableState<String>,
    medications: MutableState<List<Medication>>,
    dateFormatter: DateTimeFormatter,
    events: MutableState<List<MedicalEvent>>,
    rawValues: MutableState<List<LabValue>>,
    circleColors: MutableState<List<Int>>,
) {
    // Reading isExporting.value here ties the enabled state to that flag on each recomposition.
    IconButton(
        onClick = {
            scope.launch {
                isExporting.value = true
                val result = withContext(Dispatchers.IO) {
                    // Any exception from export or share becomes a failed Result instead of
                    // escaping the coroutine, so the flag reset below is still reached.
                    runCatching {
                        val file = exportParameterDetailPdf(parameterName, activeProfile, chartRef, context, referenceRangeText, medications, dateFormatter, events, rawValues, circleColors)
                        PdfOpenHelper.sharePdf(context, file)
                    }
                }
                // Reached on both success and failure, back on the launching scope's dispatcher
                // rather than the IO thread.
                isExporting.value = false
                Toast.makeText(context, if (result.isSuccess) "PDF erstellt & geteilt" else "PDF konnte nicht erstellt werden", Toast.LENGTH_SHORT).show()
            }
        },
        enabled = !isExporting.value,
    ) {
        parameterDetailIcon()
    }
}
