/*
 * Tests export a PDF of lab values and read it back with iText's text extractor to check which
 * values it contains. setUp seeds three Glukose values that are 5, 40 and 200 days old. A 90-day
 * range therefore holds 98 and 104 but not 87, while "Alle Werte" holds all three.
 * waitForCatalogue runs before the export screen opens.
 */
package com.example.mylabtracker

import android.app.Application
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.mylabtracker.data.values.LabValue
import com.example.mylabtracker.data.values.LabValueDatabase
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfReader
import com.itextpdf.kernel.pdf.canvas.parser.PdfTextExtractor
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PdfExportTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() {
        freshInstall()
        val id = createProfile("Anna")
        val today = LocalDate.now()
        runBlocking {
            val dao = LabValueDatabase.getDatabase(appContext).labValueDao()
            dao.insert(LabValue(profileId = id, name = "Glukose", value = "98", unit = "mg/dl", date = today.minusDays(5)))
            dao.insert(LabValue(profileId = id, name = "Glukose", value = "104", unit = "mg/dl", date = today.minusDays(40)))
            dao.insert(LabValue(profileId = id, name = "Glukose", value = "87", unit = "mg/dl", date = today.minusDays(200)))
        }
        compose.loginToMainMenu()
        compose.waitForCatalogue()
        compose.onNodeWithText("PDF-Export").performClick()
    }

    /**
     * Selects the range, exports, and expects exactly one file under filesDir/pdfs; single throws
     * otherwise. The text of all pages is joined with newlines.
     */
    private fun export(range: String): String {
        compose.onNodeWithText(range).performClick()
        compose.onNodeWithText("PDF erstellen").performClick()
        compose.waitForText("PDF erstellt")
        val pdf = File(appContext.filesDir, "pdfs").listFiles()!!.single()
        return PdfDocument(PdfReader(pdf)).use { doc ->
            (1..doc.numberOfPages).joinToString("\n") { PdfTextExtractor.getTextFromPage(doc.getPage(it)) }
        }
    }

    @Test
    fun theLast90DaysHoldTheRecentValuesWithTheirRange() {
        val text = export("Letzte 90 Tage")
        assertTrue(text, text.contains("Anna"))
        assertTrue(text, text.contains("98") && text.contains("104"))
        // The Glukose reference range must be printed alongside the values.
        assertTrue(text, text.contains("70.0 - 100.0"))
        assertFalse(text, text.contains("87"))
    }

    @Test
    fun aFailedExportIsReportedAndTheButtonWorksAgain() {
        File(appContext.filesDir, "pdfs").writeText("") // a file where the folder belongs
        // Because the folder cannot be created, the export must fail. The test waits up to 15 s
        // for the failure toast and then checks that the button is enabled again.
        compose.onNodeWithText("PDF erstellen").performClick()
        compose.waitUntil(15_000) { ShadowToast.getTextOfLatestToast()?.startsWith("PDF-Export fehlgeschlagen") == true }
        compose.onNodeWithText("PDF erstellen").assertIsEnabled()
    }

    @Test
    fun allValuesHoldTheOlderOneToo() {
        val text = export("Alle Werte")
        assertTrue(text, listOf("98", "104", "87").all { text.contains(it) })
    }

    @Test
    fun withoutAViewerOpenOffersSavingToDownloads() {
        // Registers FakeMediaStore under the "media" authority, so saving to downloads lands in
        // its cache folder.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        val downloads = File(appContext.cacheDir, FakeMediaStore.FOLDER)
        // With checkActivities on, starting an activity that nothing resolves throws. "Öffnen"
        // therefore finds no PDF viewer, and the app offers saving instead.
        shadowOf(appContext as Application).checkActivities(true)
        export("Letzte 90 Tage")
        compose.onNodeWithText("Öffnen").performClick()
        compose.waitForText("Kein PDF-Betrachter")
        compose.onNodeWithText("Speichern").performClick()
        val exported = File(appContext.filesDir, "pdfs").listFiles()!!.single()
        // Waits until a stored file has the exported file's length, which shows the copy into the
        // fake store is complete. The saved name must follow the laborwerte_*.pdf pattern.
        compose.waitUntil(5_000) { downloads.listFiles().orEmpty().any { it.length() == exported.length() } }
        val saved = downloads.listFiles()!!.single()
        assertTrue(saved.name, saved.name.startsWith("laborwerte_") && saved.name.endsWith(".pdf"))
    }
}
