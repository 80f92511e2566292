/*
 * Checks the charts screen against a seeded profile with four glucose entries, one of them not a
 * number, plus a medication start and an illness event placed between the value dates. The chart
 * is an Android view inside Compose, so its data and pixels are read by finding it in the view
 * tree. The PDF export is read back with iText text extraction and a colour listener.
 */
package com.example.mylabtracker

import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.example.mylabtracker.data.medication.EventType
import com.example.mylabtracker.data.medication.MedicalEvent
import com.example.mylabtracker.data.medication.Medication
import com.example.mylabtracker.data.values.LabValue
import com.example.mylabtracker.data.values.LabValueDatabase
import com.example.mylabtracker.ui.profile.ProfileManager
import com.github.mikephil.charting.charts.LineChart
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfReader
import com.itextpdf.kernel.pdf.canvas.parser.EventType as PdfEventType
import com.itextpdf.kernel.pdf.canvas.parser.PdfCanvasProcessor
import com.itextpdf.kernel.pdf.canvas.parser.PdfTextExtractor
import com.itextpdf.kernel.pdf.canvas.parser.data.IEventData
import com.itextpdf.kernel.pdf.canvas.parser.data.TextRenderInfo
import com.itextpdf.kernel.pdf.canvas.parser.listener.IEventListener
import java.io.File
import java.time.LocalDate
import kotlin.math.roundToInt
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChartsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var app: ActivityScenario<MainActivity>
    /**
     * A second profile with no values, used for the empty state.
     */
    private lateinit var otherProfileId: String
    /**
     * Three value dates, two months apart.
     */
    private val d1 = LocalDate.of(2024, 1, 10)
    private val d2 = LocalDate.of(2024, 3, 10)
    private val d3 = LocalDate.of(2024, 5, 10)

    @Before
    fun setUp() {
        freshInstall()
        otherProfileId = createProfile("Ben")
        // Created last, so this is the active profile that receives the data.
        val id = createProfile("Anna")
        runBlocking {
            val db = LabValueDatabase.getDatabase(appContext)
            // The non-numeric "folgt" counts as a value in the overview (4 values) but gets no
            // point in the chart.
            listOf(d1 to "95", d1 to "folgt", d2 to "120", d3 to "88").forEach { (date, value) ->
                db.labValueDao().insert(LabValue(profileId = id, name = "Glukose", value = value, unit = "mg/dl", date = date))
            }
            // Starts between the first and second value dates, so it lands between them on the
            // timeline.
            db.medicationDao().insert(Medication(profileId = id, name = "Metformin", dosage = "500", unit = "mg", startDate = LocalDate.of(2024, 2, 1), endDate = null, notes = null))
            db.medicalEventDao().insert(MedicalEvent(profileId = id, date = LocalDate.of(2024, 4, 1), endDate = null, type = EventType.ILLNESS, description = "Grippe", notes = null))
        }
        app = compose.loginToMainMenu()
        // The reference range 70 to 100 shown on the chart comes from the imported catalogue.
        compose.waitForCatalogue()
        compose.onNodeWithText("Diagramme").performClick()
    }

    private fun openGlucoseChart() {
        compose.waitForText("Glukose (4 Werte)")
        compose.onNodeWithText("Glukose (4 Werte)").performClick()
        compose.waitForText("Referenz: 70.0 - 100.0")
    }

    /**
     * Walks the decor view recursively; the last LineChart found wins, and !! fails if there is
     * none.
     */
    private fun chart(): LineChart {
        var found: LineChart? = null
        fun search(v: View) {
            if (v is LineChart) found = v
            if (v is ViewGroup) (0 until v.childCount).forEach { search(v.getChildAt(it)) }
        }
        app.onActivity { search(it.window.decorView) }
        return found!!
    }

    @Test
    fun theOverviewListsOnlyParametersWithValues() {
        compose.waitForText("Glukose (4 Werte)")
        // Gamma-GT is in the catalogue but has no values for this profile.
        compose.onNodeWithText("Gamma-GT", substring = true).assertDoesNotExist()
    }

    @Test
    fun theChartColoursItsPointsByTheRangeAndMarksMedicationAndEvent() {
        openGlucoseChart()
        compose.waitForIdle()
        // Entries sit on a merged timeline index: first value 0, medication start 1, second value
        // 2, event 3, third value 4. The two limit lines therefore fall at x 1 and 3.
        val points = chart().data!!.dataSets.first()
        // Only the three numeric values are plotted, in date order.
        assertEquals(listOf(95f, 120f, 88f), points.entries.map { it.y })
        // 120 is above the upper limit of 100 and is RED; 95 and 88 are inside the range and
        // BLACK.
        assertEquals(listOf(Color.BLACK, Color.RED, Color.BLACK), points.entries.indices.map { points.getCircleColor(it) })
        // Timeline: d1, medication start, d2, event, d3
        assertEquals(listOf(1f, 3f), chart().xAxis.limitLines.map { it.limit }.sorted())
        // The range 70 - 100 is a translucent band in the content area
        val bitmap = chart().chartBitmap
        // Reads one pixel row two pixels above the bottom of the content area. More than half of
        // its width must have exactly the band colour, which leaves room for lines and points that
        // cross the row.
        val content = chart().viewPortHandler.contentRect
        val band = (content.left.toInt() until content.right.toInt()).count { x ->
            bitmap.getPixel(x, content.bottom.toInt() - 2) == 0xFFF3EEFE.toInt()
        }
        assertTrue("band pixels: $band", band > content.width() / 2)
    }

    @Test
    fun theExportWritesAPdfOfTheValuesAndSharesIt() {
        openGlucoseChart()
        compose.onNodeWithContentDescription("PDF erstellen und teilen").performClick()
        // The share intent is started only after the PDF is written, so its arrival marks the file
        // as ready.
        compose.waitUntil(10_000) { shadowOf(appContext as Application).peekNextStartedActivity() != null }
        // single() fails if the export left more or fewer than one file.
        val pdf = File(appContext.filesDir, "pdfs").listFiles()!!.single()
        val text = PdfDocument(PdfReader(pdf)).use { doc ->
            (1..doc.numberOfPages).joinToString("\n") { PdfTextExtractor.getTextFromPage(doc.getPage(it)) }
        }
        assertTrue(text, listOf("Glukose", "95", "120", "88", "Metformin").all { text.contains(it) })
        // A value that is not a number prints as normal, the next one above the range red
        val colours = mutableMapOf<String, List<Int>>()
        // Records each text run's fill colour scaled from 0..1 to 0..255; a later run with the
        // same text overwrites an earlier one.
        PdfDocument(PdfReader(pdf)).use { doc ->
            (1..doc.numberOfPages).forEach { page ->
                PdfCanvasProcessor(object : IEventListener {
                    override fun eventOccurred(data: IEventData, type: PdfEventType) {
                        if (data is TextRenderInfo) colours[data.text] = data.fillColor.colorValue.map { (it * 255).roundToInt() }
                    }
                    override fun getSupportedEvents() = setOf(PdfEventType.RENDER_TEXT)
                }).processPageContent(doc.getPage(page))
            }
        }
        assertEquals(listOf(64, 64, 64), colours["folgt"])
        assertEquals(listOf(229, 115, 115), colours["120"])
        // The chooser's send intent must carry the same file, matched by name.
        val send = shadowOf(appContext as Application).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(pdf.name, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.lastPathSegment)
    }

    @Test
    fun aParameterWithoutValuesShowsTheEmptyState() {
        openGlucoseChart()
        // The same chart for a profile that has no values of it
        app.onActivity { ProfileManager.setActiveProfile(otherProfileId, it) }
        compose.waitForText("Noch keine Werte für Glukose")
    }
}
