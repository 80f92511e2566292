/*
 * Draws one parameter's values as a line chart in a fixed-height card, with medication start dates
 * and event dates shown as coloured circles just above the lower edge of the data and as dashed
 * vertical lines. The chart view is built once by createParameterLineChart and handed out through
 * chartRefState. The update block then rebuilds every data set and limit line from the current
 * values of the passed MutableState holders. Marker x positions come from
 * parameterDetailScreenMedicationMarkerX and parameterDetailScreenEventMarkerX; a null result
 * drops both the circle and the line for that item.
 */
package com.example.mylabtracker.ui.charts

import android.graphics.Color
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.example.mylabtracker.data.medication.MedicalEvent
import com.example.mylabtracker.data.medication.Medication
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import java.time.LocalDate

@Composable
internal fun LazyItemScope.ParameterChartLazyItem(
    parameterName: String,
    chartRefState: MutableState<LineChart?>,
    timelineDatesState: MutableState<List<LocalDate>>,
    chartEntriesState: MutableState<List<Entry>>,
    circleColorsState: MutableState<List<Int>>,
    medicationsState: MutableState<List<Medication>>,
    markerOffset: Float,
    dateToXState: MutableState<Map<LocalDate, Float>>,
    eventsState: MutableState<List<MedicalEvent>>,
    medicationMarkerColorInt: Int,
    eventMarkerColorInt: Int,
    medicationMarkerTextColorInt: Int,
    eventMarkerTextColorInt: Int
) {
    // The 300 dp height is fixed so the embedded chart view gets a bounded size inside the lazy
    // list item.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(300.dp)
    ) {
        // The factory runs only when the view is created, while the update block reruns on
        // recomposition, so all data handling lives in the update block.
        AndroidView(
            factory = { ctx ->
                createParameterLineChart(ctx).also { chart ->
                    chartRefState.value = chart
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = { chart ->
                // Erstelle LineData für Parameter-Chart
                val entries = chartEntriesState.value
                if (entries.isNotEmpty()) {
                    // The circle colour list is applied to the points in order, so it is expected
                    // to line up with the entries.
                    val dataSet = LineDataSet(entries, parameterName).apply {
                        color = Color.BLACK
                        setDrawCircles(true)
                        setCircleColors(circleColorsState.value)
                        circleRadius = 4f
                        lineWidth = 2f
                        setDrawValues(false)
                    }
                    
                    val lineData = LineData(dataSet)
                    // This data is assigned before the left axis minimum is read on the next
                    // lines, so the minimum is taken with the parameter values in place.
                    chart.data = lineData
                    
                    // Ermittle Minimum der linken Y-Achse
                    val dataMinY = chart.axisLeft.axisMinimum
                    // Every marker circle sits at this one height, e.g. an axis minimum of 3.5
                    // puts all markers at y 3.52.
                    val legendPositionY = dataMinY + 0.02f // Etwas über dem Minimum
                    
                    // Erstelle separate DataSets für Medikamenten- und Ereignis-Marker
                    val markerDataSetsList = mutableListOf<LineDataSet>()
                    
                    // Medikamente: nach Startdatum gruppiert, gleiche Tage leicht versetzt
                    val medicationsByDate = mutableMapOf<LocalDate, MutableList<Medication>>()
                    // Groups medications by start date so that medications sharing a day can be
                    // told apart by their index within the group.
                    for (med in medicationsState.value) {
                        val date = med.startDate
                        if (!medicationsByDate.containsKey(date)) {
                            medicationsByDate[date] = mutableListOf()
                        }
                        medicationsByDate[date]!!.add(med)
                    }
                    // Within a group, the index follows the order in medicationsState, so with a
                    // markerOffset of 0.1 and a returned x of 5.0, three same-day medications are
                    // placed at 5.0, 5.1 and 5.2.
                    for ((_, meds) in medicationsByDate) {
                        meds.forEachIndexed { index, med ->
                            val x = parameterDetailScreenMedicationMarkerX(markerOffset, dateToXState, eventsState, med.startDate)
                            // A null x means the date has no position on the chart, and the
                            // medication gets no circle.
                            if (x != null) {
                                val offset = index * markerOffset
                                val markerEntry = Entry(x + offset, legendPositionY)
                                // Each marker is its own one-entry data set, so it can carry its
                                // own colour and label, and a line width of 0 leaves only the
                                // circle visible.
                                val markerDataSet = LineDataSet(listOf(markerEntry), "Medikation").apply {
                                    setDrawCircles(true)
                                    lineWidth = 0f
                                    setDrawValues(false)
                                    setCircleColor(medicationMarkerColorInt)
                                    circleRadius = 6f
                                }
                                markerDataSetsList.add(markerDataSet)
                            }
                        }
                    }
                    
                    // Ereignisse: Kreise auf gleicher Höhe wie die Medikamenten-Marker
                    val eventsByDate = mutableMapOf<LocalDate, MutableList<MedicalEvent>>()
                    // Events are grouped and spread exactly like medications, using markerOffset
                    // per index within the same date.
                    for (event in eventsState.value) {
                        val date = event.date
                        if (!eventsByDate.containsKey(date)) {
                            eventsByDate[date] = mutableListOf()
                        }
                        eventsByDate[date]!!.add(event)
                    }
                    for ((_, events) in eventsByDate) {
                        events.forEachIndexed { index, event ->
                            val x = parameterDetailScreenEventMarkerX(markerOffset, dateToXState, medicationsState, event.date)
                            if (x != null) {
                                val offset = index * markerOffset
                                val markerEntry = Entry(x + offset, legendPositionY)
                                val markerDataSet = LineDataSet(listOf(markerEntry), "Ereignis").apply {
                                    setDrawCircles(true)
                                    lineWidth = 0f
                                    setDrawValues(false)
                                    setCircleColor(eventMarkerColorInt)
                                    circleRadius = 6f
                                }
                                markerDataSetsList.add(markerDataSet)
                            }
                        }
                    }
                    
                    // Füge die LineData hinzu, dann die Marker-DataSets
                    val finalLineData = LineData(dataSet)
                    for (markerDataSet in markerDataSetsList) {
                        finalLineData.addDataSet(markerDataSet)
                    }
                    chart.data = finalLineData
                    
                    // Füge Limit-Lines für Medikamenten-Marker hinzu
                    chart.xAxis.removeAllLimitLines()
                    val medicationsList = medicationsState.value
                    // Limit lines get no index offset, so medications starting on the same day
                    // share one x position for their dashed line.
                    for (med in medicationsList) {
                        val x = parameterDetailScreenMedicationMarkerX(markerOffset, dateToXState, eventsState, med.startDate)
                        if (x != null) {
                            val limitLine = LimitLine(x, "").apply {
                                lineColor = medicationMarkerColorInt
                                lineWidth = 2f
                                // Dashes are 10 long with 10 gaps and no phase shift.
                                enableDashedLine(10f, 10f, 0f)
                                textColor = medicationMarkerTextColorInt
                                textSize = 9f
                                labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
                            }
                            chart.xAxis.addLimitLine(limitLine)
                        }
                    }
                    
                    // Füge Limit-Lines für Ereignis-Marker hinzu
                    val eventsList = eventsState.value
                    for (event in eventsList) {
                        // Event lines use the event colours but otherwise match the medication
                        // lines, so the two kinds differ only by colour.
                        val x = parameterDetailScreenEventMarkerX(markerOffset, dateToXState, medicationsState, event.date)
                        if (x != null) {
                            val limitLine = LimitLine(x, "").apply {
                                lineColor = eventMarkerColorInt
                                lineWidth = 2f
                                enableDashedLine(10f, 10f, 0f)
                                textColor = eventMarkerTextColorInt
                                textSize = 9f
                                labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
                            }
                            chart.xAxis.addLimitLine(limitLine)
                        }
                    }
                    
                    // Notifying first lets the chart recompute its ranges for the new data sets
                    // before invalidate triggers the redraw.
                    chart.notifyDataSetChanged()
                    chart.invalidate()
                } else {
                    // With no entries, the previous data and limit lines are removed before the
                    // redraw.
                    chart.clear()
                    chart.xAxis.removeAllLimitLines()
                    chart.invalidate()
                }
            }
        )
    }
}
