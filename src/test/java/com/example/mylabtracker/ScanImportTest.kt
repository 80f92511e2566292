/*
 * Tests the scan import. A lab report is rendered as a PNG or written as a PDF and handed to the
 * app through a faked picker or camera result; the recognised values are then selected, dated and
 * imported. setUp keeps the ActivityScenario from loginToMainMenu, because results are delivered
 * through that activity's shadow, and it ends on the "Laborbericht scannen" screen. Assertions
 * read the profile's stored values through the DAO.
 */
package com.example.mylabtracker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import com.example.mylabtracker.data.values.LabValueDatabase
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.Paragraph
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.File
import java.time.LocalDate
import javax.imageio.ImageIO
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanImportTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var app: ActivityScenario<MainActivity>
    private lateinit var profileId: String
    /**
     * Each line holds a name, a reference range, a unit and a measured value. The review screen
     * lists them as "name: value".
     */
    private val report = listOf("Glukose 70-100 mg/dl 98", "Gamma-GT 0-60 U/l 35", "Coeruloplasmin 0.2-0.6 g/l 0.4")

    @Before
    fun setUp() {
        freshInstall()
        profileId = createProfile("Anna")
        app = compose.loginToMainMenu()
        compose.waitForCatalogue()
        compose.onNodeWithText("Werte erfassen").performClick()
        compose.onNodeWithContentDescription("Wert hinzufügen", useUnmergedTree = true).performClick()
        compose.onNodeWithText("Scannen").performClick()
        compose.waitForText("Laborbericht scannen")
    }

    /**
     * Draws black 36-point sans-serif text on white. The image is 120 px plus 80 px per line tall,
     * so three lines give 1400 x 360 with baselines at 80, 160 and 240.
     */
    private fun png(lines: List<String>) = File.createTempFile("report", ".png").also { file ->
        val img = BufferedImage(1400, 120 + 80 * lines.size, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply {
            color = Color.WHITE; fillRect(0, 0, img.width, img.height)
            color = Color.BLACK; font = Font(Font.SANS_SERIF, Font.PLAIN, 36)
            lines.forEachIndexed { i, line -> drawString(line, 40, 80 + 80 * i) }
        }
        ImageIO.write(img, "png", file)
    }

    /** Answers the picker opened by [button] with [file]. */
    private fun pick(button: String, file: File) {
        compose.onNodeWithText(button).performClick()
        // The click records a started-for-result intent on the shadow. Replying RESULT_OK with the
        // file's Uri takes the place of the system picker.
        app.onActivity { activity ->
            val shadow = shadowOf(activity)
            val request = shadow.nextStartedActivityForResult
            shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    private fun values() = runBlocking { LabValueDatabase.getDatabase(appContext).labValueDao().getForProfile(profileId).first() }

    /**
     * Waits up to 30 s for recognition, selects the three recognised lines, assigns them the 10th
     * of the current month, imports, and polls until three rows exist. After going back, it
     * expects the values list to show that date as dd.MM.yy.
     */
    private fun reviewAssignAndImport() {
        compose.waitForText("Glukose: 98", timeoutMs = 30_000)
        listOf("Glukose: 98", "Gamma-GT: 35", "Coeruloplasmin: 0.4").forEach { compose.onNodeWithText(it).performClick() }
        compose.onNodeWithText("Für Untersuchungsdatum zuordnen").performClick()
        compose.pickTenth()
        compose.onNodeWithText("Import durchführen").performClick()
        compose.waitUntil(5_000) { values().size == 3 }
        Espresso.pressBack()
        compose.waitForText("Aktives Profil:")
        compose.waitForText(LocalDate.now().withDayOfMonth(10).format(java.time.format.DateTimeFormatter.ofPattern("dd.MM.yy")))
    }

    @Test
    fun aPhotographedReportBecomesValuesOfTheChosenDate() = westOfUtc {
        pick("Bild auswählen", png(report))
        reviewAssignAndImport()
        assertEquals(
            setOf("Glukose" to "98", "Gamma-GT" to "35", "Coeruloplasmin" to "0.4"),
            values().map { it.name to it.value }.toSet()
        )
        assertEquals(setOf(LocalDate.now().withDayOfMonth(10)), values().map { it.date }.toSet())
    }

    @Test
    fun aPhotoTakenWithTheCameraIsReadToo() {
        compose.onNodeWithText("Foto aufnehmen").performClick()
        app.onActivity { activity ->
            val shadow = shadowOf(activity)
            val request = shadow.nextStartedActivityForResult
            // A camera app writes into the Uri passed as EXTRA_OUTPUT and returns an empty result.
            // The test therefore copies the PNG into that Uri before replying.
            val output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
            activity.contentResolver.openOutputStream(output)!!.use { png(report).inputStream().copyTo(it) }
            shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent())
        }
        compose.waitForText("Glukose: 98", timeoutMs = 30_000)
    }

    @Test
    fun aPdfReportGoesTheSameWay() {
        val pdf = File.createTempFile("report", ".pdf")
        // One paragraph per report line, so the PDF's text holds the same lines as the image.
        Document(PdfDocument(PdfWriter(pdf))).use { doc -> report.forEach { doc.add(Paragraph(it)) } }
        pick("PDF auswählen", pdf)
        reviewAssignAndImport()
        assertEquals(setOf("Glukose", "Gamma-GT", "Coeruloplasmin"), values().map { it.name }.toSet())
    }

    @Test
    fun anImageWithoutLabLinesImportsNothing() {
        pick("Bild auswählen", png(listOf("Sehr geehrte Patientin,", "anbei Ihr Befund.")))
        // The raw-data section appears even when no lab line is found. Import and date assignment
        // are both disabled, and nothing is stored.
        compose.waitForText("Erkannte Rohdaten", timeoutMs = 30_000)
        compose.onNodeWithText("Import durchführen").assertIsNotEnabled()
        compose.onNodeWithText("Für Untersuchungsdatum zuordnen").assertIsNotEnabled()
        assertEquals(emptyList<Any>(), values())
    }
}
