/*
 * Reads from four DAOs in sequence and derives a shared x axis from every date involved. Only then
 * does it hand the results to the caller through its callbacks, in a fixed order. The callbacks
 * are the function's only output.
 */
package com.example.mylabtracker.ui.charts

import com.example.mylabtracker.data.medication.MedicalEvent
import com.example.mylabtracker.data.medication.MedicalEventDao
import com.example.mylabtracker.data.medication.Medication
import com.example.mylabtracker.data.medication.MedicationDao
import com.example.mylabtracker.data.parameters.LabParameterDao
import com.example.mylabtracker.data.parameters.ReferenceRange
import com.example.mylabtracker.data.parameters.ReferenceRangeHelper
import com.example.mylabtracker.data.values.LabValue
import com.example.mylabtracker.data.values.LabValueDao
import com.example.mylabtracker.ui.profile.Profile
import com.github.mikephil.charting.data.Entry
import java.time.LocalDate
import kotlinx.coroutines.flow.first

/**
 * Loads one parameter of the active profile for the detail screen: its values (by date), the
 * range for the profile's sex and age, the profile's medications and events, one x position per
 * date of the timeline (values, medication starts and events), the chart entries with their
 * status colours, and the status colour of each value. Nothing is loaded without a profile.
 */
internal suspend fun loadParameterDetail(
    labValueDao: LabValueDao,
    parameterName: String,
    labParameterDao: LabParameterDao,
    medicationDao: MedicationDao,
    eventDao: MedicalEventDao,
    activeProfile: Profile?,
    statusColorForValue: (Float, ReferenceRange?) -> Int,
    values: (List<LabValue>) -> Unit,
    referenceRange: (ReferenceRange?) -> Unit,
    referenceText: (String) -> Unit,
    medications: (List<Medication>) -> Unit,
    events: (List<MedicalEvent>) -> Unit,
    allDates: (List<LocalDate>) -> Unit,
    dateToXMeasurement: (Map<LocalDate, Float>) -> Unit,
    entries: (List<Entry>) -> Unit,
    circleColors: (List<Int>) -> Unit,
    valueColors: (List<Int>) -> Unit
) {
    // Without a profile it returns before any callback runs, so the caller keeps whatever it
    // showed before.
    val profile = activeProfile ?: return
    val loadedValues = labValueDao.getValuesByParameter(profile.id, parameterName)
    // The match is on the German name, as the values are stored under it.
    val parameter = labParameterDao.getAllParametersOnce().firstOrNull { it.name_de == parameterName }
    val range = parameter?.let {
        // The range stays null when no catalogue entry has this name.
        ReferenceRangeHelper.findApplicableRange(it, profile.gender, ReferenceRangeHelper.calculateAge(profile.birthYear))
    }
    // first() takes one snapshot of each flow, so later changes to medications or events are not
    // picked up by this call.
    val loadedMedications = medicationDao.getAllForProfile(profile.id).first()
    val loadedEvents = eventDao.getAllForProfile(profile.id).first()
    val dates = (loadedValues.map { it.date } + loadedMedications.map { it.startDate } + loadedEvents.map { it.date })
        .distinct().sorted()
    // X is the index of the date in sorted order, not a day count. With value days A and C and a
    // medication start on day B, the positions are 0, 1 and 2, however far apart the days are.
    val dateToX = dates.withIndex().associate { (index, date) -> date to index.toFloat() }
    // Values that are not numbers stay in the list but get no point.
    val numbers = loadedValues.map { it.value.replace(",", ".").toFloatOrNull() }
    // Every value date is among the dates, so getValue always finds an x position.
    val points = loadedValues.zip(numbers).mapNotNull { (v, y) -> y?.let { Entry(dateToX.getValue(v.date), it) } }

    values(loadedValues)
    referenceRange(range)
    referenceText(ReferenceRangeHelper.formatRange(range))
    medications(loadedMedications)
    events(loadedEvents)
    allDates(dates)
    dateToXMeasurement(dateToX)
    entries(points)
    // Built from points, so these colours line up with the entries by index. The valueColors list
    // below lines up with the values instead.
    circleColors(points.map { statusColorForValue(it.y, range) })
    // One colour per value for the PDF's table; a value that is not a number prints as normal.
    valueColors(numbers.map { y -> y?.let { statusColorForValue(it, range) } ?: android.graphics.Color.BLACK })
}
