/*
 * Shows one lab parameter of the active profile as a detail screen, and can export it as a PDF.
 * ParameterDetailScreen keeps every loaded list in remembered Compose state and fills it through
 * loadParameterDetail's setter callbacks whenever the parameter or the profile changes. It hands
 * the state holders on to the top bar actions, the list section and the chart item. The marker X
 * helpers read the shared date-to-X map so that a medication and an event on one date sit apart.
 * exportParameterDetailPdf reads the same state together with a bitmap of the live chart and
 * writes them, with a legend and a value table, to a file under the app's private files.
 */
package com.example.mylabtracker.ui.charts

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.graphics.toColorInt
import com.example.mylabtracker.data.medication.MedicalEvent
import com.example.mylabtracker.data.medication.Medication
import com.example.mylabtracker.data.medication.toDisplayString
import com.example.mylabtracker.data.medication.toEmoji
import com.example.mylabtracker.data.parameters.ReferenceRange
import com.example.mylabtracker.data.values.LabValue
import com.example.mylabtracker.data.values.LabValueDatabase
import com.example.mylabtracker.ui.profile.ProfileManager
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.itextpdf.io.image.ImageDataFactory
import com.itextpdf.kernel.colors.Color as PdfColor
import com.itextpdf.kernel.colors.ColorConstants
import com.itextpdf.kernel.colors.DeviceRgb
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.borders.SolidBorder
import com.itextpdf.layout.element.Cell
import com.itextpdf.layout.element.Image
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.element.Table
import com.itextpdf.layout.properties.HorizontalAlignment
import com.itextpdf.layout.properties.TextAlignment
import com.itextpdf.layout.properties.UnitValue
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.mylabtracker.ui.profile.Profile
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.SheetState
import androidx.compose.material3.TopAppBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Most screen state is kept twice: as a holder (the …State val) and as a delegated var over it.
 * The var is read and written in this body. The holder itself is passed to helpers that must read
 * the value current when they run, such as the export and the chart item, rather than a value
 * captured at composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ParameterDetailScreen(parameterName: String) {
    val context = LocalContext.current
    // The database and its DAOs are remembered without keys, so recomposition reuses them instead
    // of fetching them again.
    val database = remember { LabValueDatabase.getDatabase(context) }
    val labValueDao = remember { database.labValueDao() }
    val medicationDao = remember { database.medicationDao() }
    val eventDao = remember { database.medicalEventDao() }
    val labParameterDao = remember { database.labParameterDao() }

    // The State object is kept as well as the delegated value, so the export reads the profile
    // active at export time; the delegated `profile` feeds the reload key below.
    val profileState = ProfileManager.activeProfile.collectAsState()
    val profile by profileState
    val scope = rememberCoroutineScope()

    // Compose colors for the legend and the cards; each card color is the same hue at 30 % alpha.
    val medicationLineColor = remember { Color(0xFFFFEB3B) }
    val eventLineColor = remember { Color(0xFF4CAF50) }
    val medicationCardColor = remember { medicationLineColor.copy(alpha = 0.3f) }
    val eventCardColor = remember { eventLineColor.copy(alpha = 0.3f) }
    // The chart view takes Android color ints: the anchors repeat the line hues, and the text
    // colors are darker shades of them.
    val medicationAnchorInt = remember { "#FFEB3B".toColorInt() }
    val medicationTextInt = remember { "#F57F17".toColorInt() }
    val eventAnchorInt = remember { "#4CAF50".toColorInt() }
    val eventTextInt = remember { "#2E7D32".toColorInt() }

    // Starts empty, so the first composition shows the empty-state text until the load writes real
    // values.
    val valuesState = remember { mutableStateOf<List<LabValue>>(emptyList()) }
    var values by valuesState
    var referenceRange by remember { mutableStateOf<ReferenceRange?>(null) }
    val referenceTextState = remember { mutableStateOf<String>("") }
    var referenceText by referenceTextState
    val medicationsState = remember { mutableStateOf<List<Medication>>(emptyList()) }
    var medications by medicationsState
    val eventsState = remember { mutableStateOf<List<MedicalEvent>>(emptyList()) }
    var events by eventsState
    val allDatesState = remember { mutableStateOf<List<LocalDate>>(emptyList()) }
    var allDates by allDatesState
    val dateToXMeasurementState = remember { mutableStateOf<Map<LocalDate, Float>>(emptyMap()) }
    var dateToXMeasurement by dateToXMeasurementState
    val entriesState = remember { mutableStateOf<List<Entry>>(emptyList()) }
    var entries by entriesState
    val circleColorsState = remember { mutableStateOf<List<Int>>(emptyList()) }
    var circleColors by circleColorsState
    val valueColorsState = remember { mutableStateOf<List<Int>>(emptyList()) }
    // Only the id is stored; selectedEvent below is looked up again in the current events list, so
    // a reload that drops that event turns it null and the sheet goes away.
    var selectedEventId by remember { mutableStateOf<Long?>(null) }
    val isExportingState = remember { mutableStateOf(false) }

    val lineChartRefState = remember { mutableStateOf<LineChart?>(null) }
    var lineChartRef by lineChartRefState
    // skipPartiallyExpanded = true makes show() open the sheet fully instead of stopping at half
    // height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val selectedEvent = events.firstOrNull { it.id == selectedEventId }

    val dateFormatter = remember {
        // Day and month are zero-padded and joined with dots, and this one formatter is shared by
        // the cards and the PDF lines.
        DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.getDefault())
    }

    // Horizontal shift applied to markers when a medication and an event share the same date
    val markerOffset = 0.12f

    // Classifies a value against the range, and both comparisons are strict. With low 3.5 and high
    // 5.0, 3.2 gives BLUE, 5.4 gives RED, and 5.0 gives BLACK. A null bound skips its check, and a
    // null range gives BLACK. The PDF export maps exactly BLUE and RED back to its own colors, so
    // any change to these ints must be made there too.
    fun statusColorForValue(value: Float, range: ReferenceRange?): Int {
        if (range == null) return android.graphics.Color.BLACK
        val low = range.low
        val high = range.high
        return when {
            low != null && value < low -> android.graphics.Color.BLUE
            high != null && value > high -> android.graphics.Color.RED
            else -> android.graphics.Color.BLACK
        }
    }

    // Data reloads whenever the parameter or the active profile id changes; a change cancels the
    // load still running, so an older load cannot finish last.
    LaunchedEffect(parameterName, profile?.id) {
        // Results come back through setter lambdas rather than a return value. valueColors writes
        // the holder directly because no delegated var exists for it.
        loadParameterDetail(
            labValueDao = labValueDao,
            parameterName = parameterName,
            labParameterDao = labParameterDao,
            medicationDao = medicationDao,
            eventDao = eventDao,
            activeProfile = profile,
            statusColorForValue = ::statusColorForValue,
            values = { values = it },
            referenceRange = { referenceRange = it },
            referenceText = { referenceText = it },
            medications = { medications = it },
            events = { events = it },
            allDates = { allDates = it },
            dateToXMeasurement = { dateToXMeasurement = it },
            entries = { entries = it },
            circleColors = { circleColors = it },
            valueColors = { valueColorsState.value = it }
        )
    }

    // The chart draws the loaded range as a band, where the range has both bounds.
    LaunchedEffect(lineChartRef, referenceRange) {
        // Each early return leaves the chart's renderer unchanged. That happens while the view is
        // not yet attached or the range lacks a bound, and the effect reruns once the chart ref or
        // the range changes.
        val chart = lineChartRef ?: return@LaunchedEffect
        val low = referenceRange?.low ?: return@LaunchedEffect
        val high = referenceRange?.high ?: return@LaunchedEffect
        // The bounds are converted to Float for the renderer, and invalidate() asks the view to
        // redraw with it.
        chart.renderer = ReferenceRangeRenderer(chart, chart.animator, chart.viewPortHandler, low.toFloat(), high.toFloat())
        chart.invalidate()
    }

    Scaffold(
        topBar = {
            parameterDetailTopBar(parameterName = parameterName, referenceText = referenceText) {
                // The holders, not their values, are passed, so a tap on an action reads the state
                // current at that moment.
                ParameterDetailTopBarActions(
                    scope, context, isExportingState, parameterName, profileState, lineChartRefState,
                    referenceTextState, medicationsState, dateFormatter, eventsState, valuesState, valueColorsState
                )
            }
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The chart and the marker helpers need the live holders; the card lists and `values`
            // only need the current snapshot.
            parameterDetailChartSection(
                medications = medications,
                medicationCardColor = medicationCardColor,
                dateFormatter = dateFormatter,
                events = events,
                eventCardColor = eventCardColor,
                coroutineScope = scope,
                setSelectedEventId = { selectedEventId = it },
                sheetState = sheetState,
                parameterName = parameterName,
                lineChartRef = lineChartRefState,
                allDates = allDatesState,
                entries = entriesState,
                circleColors = circleColorsState,
                medicationsState = medicationsState,
                markerOffset = markerOffset,
                dateToX = dateToXMeasurementState,
                eventsState = eventsState,
                medicationAnchorInt = medicationAnchorInt,
                eventAnchorInt = eventAnchorInt,
                medicationTextInt = medicationTextInt,
                eventTextInt = eventTextInt,
                legendMedicationLineColor = medicationLineColor,
                legendEventLineColor = eventLineColor,
                values = values
            )
        }
    }

    // The sheet exists in the composition only while an event is selected. Dismissing clears the
    // id, and that removes the sheet.
    if (selectedEvent != null) {
        ModalBottomSheet(
            onDismissRequest = { selectedEventId = null },
            sheetState = sheetState,
            content = { EventDetailSheet(selectedEvent) }
        )
    }
}

/**
 * Shared by the cards and the PDF lines, so both show a date in the screen's dd.MM.yyyy form.
 */
private fun formatLocalDate(formatter: DateTimeFormatter, date: LocalDate) = date.format(formatter)

@Composable
private fun LegendItem(emoji: String, color: Color, text: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(emoji, color = color, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.width(4.dp))
        Text(text, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun EventDetailSheet(event: MedicalEvent) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(event.description, style = MaterialTheme.typography.titleMedium)
        Text(
            buildString {
                // A local dd.MM.yyyy formatter is built here, so the sheet matches the screen's
                // date form without taking the screen's formatter as a parameter.
                append(event.date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.getDefault())))
                if (event.endDate != null) {
                    append(" – beendet am ")
                    append(event.endDate.format(DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.getDefault())))
                }
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        event.notes?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    }
}

/**
 * Returns null for any date the loaded map has no X position for, so callers can skip that marker.
 */
private fun xForDateOrNull(dateToX: MutableState<Map<LocalDate, Float>>, date: LocalDate): Float? = dateToX.value[date]

/**
 * Medication markers move left when an event falls on the same date. With markerOffset 0.12 and a
 * date at x = 4.0, the medication marker sits at 3.88. Without such an event it stays at 4.0, and
 * a date missing from the map gives null.
 */
internal fun parameterDetailScreenMedicationMarkerX(
    markerOffset: Float,
    dateToX: MutableState<Map<LocalDate, Float>>,
    events: MutableState<List<MedicalEvent>>,
    date: LocalDate
): Float? {
    val x = xForDateOrNull(dateToX, date) ?: return null
    return if (events.value.any { it.date == date }) x - markerOffset else x
}

/**
 * The mirror of the medication helper: the event moves right when a medication starts on its date.
 * With x = 4.0 it sits at 4.12, so the pair ends up 0.24 apart. It checks only startDate, not any
 * other medication date.
 */
internal fun parameterDetailScreenEventMarkerX(
    markerOffset: Float,
    dateToX: MutableState<Map<LocalDate, Float>>,
    medications: MutableState<List<Medication>>,
    date: LocalDate
): Float? {
    val x = xForDateOrNull(dateToX, date) ?: return null
    return if (medications.value.any { it.startDate == date }) x + markerOffset else x
}

/**
 * PDFs go into a "pdfs" folder inside the app's private files directory, which is created on first
 * use.
 */
private fun getPdfOutputDir(context: Context): File {
    val dir = File(context.filesDir, "pdfs")
    if (!dir.exists()) {
        dir.mkdirs()
    }
    return dir
}

/**
 * Anything thrown while reading the chart's bitmap becomes null, and the export reports that as a
 * chart that is not ready.
 */
private fun chartBitmapOrNull(chartRef: MutableState<LineChart?>): Bitmap? {
    val chart = chartRef.value ?: return null
    return runCatching { chart.chartBitmap }.getOrNull()
}

/**
 * Writes one PDF with these sections in order: title, reference, profile name, medications,
 * events, chart image, legend, value table, footer. Each state holder is read once at the start,
 * so later state changes do not mix into the file. It throws IllegalStateException when no profile
 * is active or no chart bitmap is available.
 */
internal fun exportParameterDetailPdf(
    parameterName: String,
    activeProfile: State<Profile?>,
    chartRef: MutableState<LineChart?>,
    context: Context,
    referenceTextState: MutableState<String>,
    medicationsState: MutableState<List<Medication>>,
    dateFormatter: DateTimeFormatter,
    eventsState: MutableState<List<MedicalEvent>>,
    values: MutableState<List<LabValue>>,
    circleColorsState: MutableState<List<Int>>
): File {
    val referenceText = referenceTextState.value
    val medications = medicationsState.value
    val events = eventsState.value
    val circleColors = circleColorsState.value
    // Both checks come before any File or stream is created, so a failed precondition writes
    // nothing to disk.
    val profile = activeProfile.value ?: throw IllegalStateException("Kein Profil aktiv")
    val bitmap = chartBitmapOrNull(chartRef) ?: throw IllegalStateException("Diagramm nicht bereit")
    val file = File(
        getPdfOutputDir(context),
        // A "/" in a name would point into a folder that does not exist.
        "Diagramm_${parameterName}_${profile.name}_${LocalDate.now()}.pdf".replace('/', '_')
    )
    // Fixed RGB palette: primary for the title and the table headers, red-ish for values above the
    // range, blue-ish for values below it.
    val primaryColor = DeviceRgb(160, 118, 241)
    val overColor = DeviceRgb(229, 115, 115)
    val underColor = DeviceRgb(100, 181, 246)
    val normalColor = ColorConstants.DARK_GRAY

    // Translates the chart's status colors into the PDF palette
    fun mapAndroidColorToPdf(androidColor: Int): PdfColor = when (androidColor) {
        android.graphics.Color.BLUE -> underColor
        android.graphics.Color.RED -> overColor
        else -> normalColor
    }

    // A 10 × 10 filled square with a thin black border, used as a legend swatch.
    fun legendDotCell(color: PdfColor): Cell =
        Cell().setWidth(10f).setHeight(10f).setBackgroundColor(color)
            .setBorder(SolidBorder(ColorConstants.BLACK, 0.5f))

    // A legend label without a border, padded so it stands off its swatch.
    fun legendTextCell(text: String): Cell =
        Cell().add(Paragraph(text).setFontSize(9f)).setBorder(null).setPaddingLeft(6f)

    // A bold white header label on the primary color.
    fun headerCell(text: String): Cell =
        Cell().add(Paragraph(text).setFontSize(9f).setBold().setFontColor(ColorConstants.WHITE))
            .setBackgroundColor(primaryColor).setTextAlignment(TextAlignment.CENTER).setPadding(4f)

    // The Document owns the writer and the file stream, and document.close() at the end finishes
    // and closes the file.
    val document = Document(PdfDocument(PdfWriter(FileOutputStream(file))))
    document.add(
        Paragraph(parameterName).setFontSize(18f).setBold().setFontColor(primaryColor)
            .setTextAlignment(TextAlignment.LEFT).setMarginBottom(2f)
    )
    // The reference line is left out when the text is blank or equals the "Kein Referenzbereich"
    // placeholder.
    if (referenceText.isNotBlank() && referenceText != "Kein Referenzbereich") {
        document.add(
            Paragraph("Referenz: $referenceText").setFontSize(10f).setFontColor(ColorConstants.GRAY)
                .setTextAlignment(TextAlignment.LEFT).setMarginBottom(6f)
        )
    }
    document.add(
        Paragraph(profile.name).setFontSize(10f).setFontColor(ColorConstants.GRAY)
            .setTextAlignment(TextAlignment.LEFT).setMarginBottom(10f)
    )

    if (medications.isNotEmpty()) {
        document.add(Paragraph("Medikamente").setBold().setFontSize(11f).setMarginBottom(6f))
        for (medication in medications) {
            // Each medication becomes one bullet line: name, start date, then dosage with its
            // unit, separated by en dashes.
            val line = "\u25cf ${medication.name} \u2013 " +
                "${formatLocalDate(dateFormatter, medication.startDate)} \u2013 " +
                "${medication.dosage} ${medication.unit}"
            document.add(Paragraph(line).setFontSize(9f).setMarginBottom(2f))
        }
        document.add(Paragraph(" ").setMarginBottom(6f))
    }

    if (events.isNotEmpty()) {
        document.add(Paragraph("Ereignisse").setBold().setFontSize(11f).setMarginBottom(6f))
        for (event in events) {
            // Each event line holds a bullet, the type's emoji and display name, and its date. The
            // end date is added in parentheses only when it is set.
            val line = buildString {
                append("\u25cf ")
                append(event.type.toEmoji())
                append(" ")
                append(event.type.toDisplayString())
                append(" \u2013 ")
                append(formatLocalDate(dateFormatter, event.date))
                if (event.endDate != null) {
                    append(" (beendet am ")
                    append(formatLocalDate(dateFormatter, event.endDate))
                    append(")")
                }
            }
            document.add(Paragraph(line).setFontSize(9f).setMarginBottom(1f))
            // Notes take precedence; the description is the fallback
            val note = event.notes?.takeIf { it.isNotBlank() }
                ?: event.description.takeIf { it.isNotBlank() }
            // When neither notes nor description has text, an empty paragraph still carries the 4
            // pt bottom margin, so the spacing between events stays even.
            if (note != null) {
                document.add(
                    Paragraph(note).setFontSize(8f).setFontColor(ColorConstants.GRAY)
                        .setMarginLeft(12f).setMarginBottom(4f)
                )
            } else {
                document.add(Paragraph("").setMarginBottom(4f))
            }
        }
        document.add(Paragraph(" ").setMarginBottom(6f))
    }

    val stream = ByteArrayOutputStream()
    // PNG is lossless, so the quality argument 100 does not change the output; the bytes are
    // embedded at 95 % of the page width.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
    document.add(
        Image(ImageDataFactory.create(stream.toByteArray()))
            .setHorizontalAlignment(HorizontalAlignment.CENTER)
            .setWidth(UnitValue.createPercentValue(95f))
    )
    document.add(Paragraph(" ").setMarginBottom(6f))

    document.add(Paragraph("Legende").setBold().setFontSize(10f).setMarginBottom(6f))
    // Four columns hold swatch and label pairs in a 1:6 ratio, two pairs per row.
    val legendTable = Table(floatArrayOf(1f, 6f, 1f, 6f)).setWidth(UnitValue.createPercentValue(100f))
    // The legend swatches here repeat the screen's line hues as RGB, 255/235/59 and 76/175/80.
    legendTable.addCell(legendDotCell(DeviceRgb(255, 235, 59)))
    legendTable.addCell(legendTextCell("Medikament"))
    legendTable.addCell(legendDotCell(DeviceRgb(76, 175, 80)))
    legendTable.addCell(legendTextCell("Ereignis"))
    legendTable.addCell(legendDotCell(normalColor))
    legendTable.addCell(legendTextCell("Normwert"))
    legendTable.addCell(legendDotCell(overColor))
    legendTable.addCell(legendTextCell("\u00dcber Normbereich"))
    legendTable.addCell(legendDotCell(underColor))
    legendTable.addCell(legendTextCell("Unter Normbereich"))
    // Five pairs fill ten cells, and these two empty borderless cells complete the third row of
    // four.
    legendTable.addCell(Cell().setBorder(null))
    legendTable.addCell(Cell().setBorder(null))
    document.add(legendTable)
    document.add(Paragraph(" ").setMarginBottom(8f))

    // The value table is left out when there are no values; dates and values share the width
    // equally.
    if (values.value.isNotEmpty()) {
        document.add(Paragraph("Messwerte").setBold().setFontSize(11f).setMarginBottom(6f))
        val valueTable = Table(floatArrayOf(1f, 1f)).setWidth(UnitValue.createPercentValue(100f))
        valueTable.addHeaderCell(headerCell("Datum"))
        valueTable.addHeaderCell(headerCell("Wert"))
        values.value.forEachIndexed { index, value ->
            val rowColor: PdfColor = if (index % 2 == 0) ColorConstants.WHITE else DeviceRgb(245, 245, 245)
            valueTable.addCell(
                Cell().add(Paragraph(formatLocalDate(dateFormatter, value.date)).setFontSize(9f))
                    .setBackgroundColor(rowColor).setPadding(4f)
            )
            // Colors are matched to values by list index. A value past the end of the color list
            // falls back to BLACK and so prints in the normal color.
            val androidColor = circleColors.getOrNull(index) ?: android.graphics.Color.BLACK
            valueTable.addCell(
                Cell().add(
                    Paragraph(value.value).setFontSize(9f)
                        .setFontColor(mapAndroidColorToPdf(androidColor))
                ).setTextAlignment(TextAlignment.RIGHT).setBackgroundColor(rowColor).setPadding(4f)
            )
        }
        document.add(valueTable)
    }

    // The footer stamps the local date and time of creation, to the minute.
    document.add(
        Paragraph(
            "Erstellt mit MyLabTracker \u2022 " +
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"))
        ).setFontSize(7f).setFontColor(ColorConstants.GRAY)
            .setTextAlignment(TextAlignment.CENTER).setMarginTop(12f)
    )
    // Closing writes out the remaining PDF data before the file is returned.
    document.close()
    return file
}

/** Top bar of the detail screen: the parameter with its reference range, and the export action. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun parameterDetailTopBar(
    parameterName: String,
    referenceText: String,
    actions: @Composable RowScope.() -> Unit
) {
    // The title stacks the parameter name above its reference line, and the reference line is left
    // out when the text is blank.
    TopAppBar(
        title = {
            Column {
                Text(parameterName, style = MaterialTheme.typography.titleMedium)
                if (referenceText.isNotBlank()) {
                    Text("Referenz: $referenceText", style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        actions = actions
    )
}

/** Icon of the export action. */
@Composable
internal fun parameterDetailIcon() {
    // The content description gives screen readers a label for the icon-only export action.
    Icon(Icons.Default.Share, contentDescription = "PDF erstellen und teilen")
}

/** A fresh chart view for the detail screen. */
internal fun createParameterLineChart(context: Context): LineChart =
    LineChart(context).apply { setBackgroundColor(android.graphics.Color.WHITE) }

/**
 * The detail screen's list: the chart with its legend, then the medication and event cards (a tap
 * on an event opens its sheet); without values only the empty state.
 */
@OptIn(ExperimentalMaterial3Api::class)
private fun LazyListScope.parameterDetailChartSection(
    medications: List<Medication>,
    medicationCardColor: Color,
    dateFormatter: DateTimeFormatter,
    events: List<MedicalEvent>,
    eventCardColor: Color,
    coroutineScope: CoroutineScope,
    setSelectedEventId: (Long) -> Unit,
    sheetState: SheetState,
    parameterName: String,
    lineChartRef: MutableState<LineChart?>,
    allDates: MutableState<List<LocalDate>>,
    entries: MutableState<List<Entry>>,
    circleColors: MutableState<List<Int>>,
    medicationsState: MutableState<List<Medication>>,
    markerOffset: Float,
    dateToX: MutableState<Map<LocalDate, Float>>,
    eventsState: MutableState<List<MedicalEvent>>,
    medicationAnchorInt: Int,
    eventAnchorInt: Int,
    medicationTextInt: Int,
    eventTextInt: Int,
    legendMedicationLineColor: Color,
    legendEventLineColor: Color,
    values: List<LabValue>
) {
    // Without values the list shows only this message; the chart, the legend and the cards are
    // skipped even if medications or events were loaded.
    if (values.isEmpty()) {
        item { Text("Noch keine Werte für $parameterName", style = MaterialTheme.typography.bodyLarge) }
        return
    }
    item {
        // The chart item gets the live holders, so it can draw from current entries, colors and
        // marker positions.
        ParameterChartLazyItem(
            parameterName, lineChartRef, allDates, entries, circleColors, medicationsState, markerOffset,
            dateToX, eventsState, medicationAnchorInt, eventAnchorInt, medicationTextInt, eventTextInt
        )
    }
    item {
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            LegendItem("●", legendMedicationLineColor, "Medikament")
            LegendItem("●", legendEventLineColor, "Ereignis")
        }
    }
    // Keys carry an "m" or "e" prefix, so a medication and an event with the same id do not clash
    // as keys in the one list.
    items(medications, key = { "m${it.id}" }) { medication ->
        Card(colors = CardDefaults.cardColors(containerColor = medicationCardColor), modifier = Modifier.fillMaxWidth()) {
            Text(
                "💊 ${medication.name} – ${formatLocalDate(dateFormatter, medication.startDate)}",
                modifier = Modifier.padding(12.dp)
            )
        }
    }
    // Tapping a card sets the selected id before show() is launched, so the sheet composable has
    // an event to display when it opens.
    items(events, key = { "e${it.id}" }) { event ->
        Card(
            onClick = {
                setSelectedEventId(event.id)
                coroutineScope.launch { sheetState.show() }
            },
            colors = CardDefaults.cardColors(containerColor = eventCardColor),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(
                "${event.type.toEmoji()} ${event.type.toDisplayString()} – ${formatLocalDate(dateFormatter, event.date)}",
                modifier = Modifier.padding(12.dp)
            )
        }
    }
}
