/*
 * Drives the settings screen of MainActivity under Robolectric. Each test starts logged in to the
 * main menu and opens Einstellungen from there. The dark-mode switch is checked by sampling a
 * drawn pixel before and after a relaunch. The fingerprint switch is checked through the stored
 * preference and the login screen. The tests also cover the PIN change behind the security
 * question, the confirm dialog for deleting all data (checked against the Room DAOs), and the
 * opening and closing of each legal page and the about dialog.
 */
package com.example.mylabtracker

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.example.mylabtracker.data.medication.EventType
import com.example.mylabtracker.data.medication.MedicalEvent
import com.example.mylabtracker.data.medication.Medication
import com.example.mylabtracker.data.values.LabValue
import com.example.mylabtracker.data.values.LabValueDatabase
import com.example.mylabtracker.security.SecurePrefs
import com.example.mylabtracker.security.SecurityQuestion
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * NATIVE graphics mode makes Robolectric rasterize real pixels into a Bitmap; backgroundPixel
 * depends on it, since the legacy mode does not draw pixels.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    /**
     * An empty compose rule launches no activity itself; the tests attach it to the activity their
     * own scenario starts.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Kept so backgroundPixel can reach the window, and replaced when the dark-mode test
     * relaunches the app.
     */
    private lateinit var app: ActivityScenario<MainActivity>

    @Before
    fun setUp() {
        // freshInstall must run before the app is started; the Einstellungen button is clicked on
        // the main menu that the login leads to.
        freshInstall()
        app = compose.loginToMainMenu()
        compose.onNodeWithText("Einstellungen").performClick()
    }

    /**
     * Toggleable nodes are indexed in screen order: the tests show index 0 sets dark mode and
     * index 1 sets biometric_enabled.
     */
    private fun switch(index: Int) = compose.onAllNodes(isToggleable())[index]

    /** The colour of the screen's background, below the settings. */
    private fun backgroundPixel(): Int {
        // Lets recomposition finish so a theme change is drawn before the pixel is read.
        compose.waitForIdle()
        var pixel = 0
        // onActivity runs the block on the main thread and waits for it, so pixel is set before it
        // is returned.
        app.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // Centred horizontally, 20 pixels up from the bottom edge.
            pixel = bitmap.getPixel(view.width / 2, view.height - 20)
        }
        return pixel
    }

    @Test
    fun darkModeTurnsTheThemeDarkAtOnceAndAtTheNextStart() {
        // Exact ARGB values are compared, so any change to the theme's background colours breaks
        // these assertions.
        assertEquals(0xFFA6A6A6.toInt(), backgroundPixel())
        switch(0).performClick()
        assertTrue(SecurePrefs.getInstance(appContext).isDarkModeEnabled)
        assertEquals(0xFF121212.toInt(), backgroundPixel())
        // Closing and relaunching shows that the setting survives a restart, not only the current
        // composition; app is reassigned so later pixel reads use the new activity.
        app.close()
        app = launchApp()
        compose.onNodeWithText("Einstellungen").performClick()
        switch(0).assertIsOn()
        assertEquals(0xFF121212.toInt(), backgroundPixel())
    }

    @Test
    fun fingerprintSwitchMakesTheLoginOfferIt() {
        switch(1).performClick()
        // Mode 0 is Context.MODE_PRIVATE; the flag is read straight from the app_settings file.
        assertTrue(appContext.getSharedPreferences("app_settings", 0).getBoolean("biometric_enabled", false))
        // Logging out brings back the login screen, which must now offer the fingerprint button
        // beside the PIN.
        compose.onNodeWithContentDescription("Abmelden").performClick()
        compose.onNodeWithText("PIN oder Fingerabdruck").assertExists()
        compose.onNodeWithText("👆 Mit Fingerabdruck anmelden").assertExists()
    }

    /**
     * Picks the first-pet question, types the answer and submits; waitForIdle lets the check
     * finish before the caller asserts on its outcome.
     */
    private fun answer(text: String) {
        compose.onNodeWithText(SecurityQuestion.FIRST_PET.questionText).performClick()
        compose.onNodeWithText("Ihre Antwort").performTextInput(text)
        compose.onNodeWithText("Antwort prüfen").performClick()
        compose.waitForIdle()
    }

    @Test
    fun changePinNeedsTheRightAnswerAndReplacesTheOldPin() {
        // Rex is refused and Bello accepted; the new PIN is entered twice to confirm, then the
        // former PIN 1234 fails with two tries left while 2468 logs in.
        compose.onNodeWithText("PIN ändern").performClick()
        answer("Rex")
        compose.onNodeWithText("Antwort stimmt nicht").assertExists()
        answer("Bello")
        compose.enterPin("2468")
        compose.enterPin("2468")
        compose.onNodeWithContentDescription("Abmelden").performClick()
        compose.enterPin("1234")
        compose.onNodeWithText("Falsche PIN – noch 2 Versuche").assertExists()
        compose.enterPin("2468")
        compose.onNodeWithText("Persönliche Daten").assertExists()
    }

    @Test
    fun deleteAllDataAsksFirstAndClearsValuesMedicationsAndEvents() {
        // Rows are inserted under profile p straight through the DAOs before the dialog is opened.
        val db = LabValueDatabase.getDatabase(appContext)
        val day = LocalDate.of(2024, 5, 1)
        runBlocking {
            db.labValueDao().insert(LabValue(profileId = "p", name = "Glukose", value = "98", unit = "mg/dl", date = day))
            db.medicationDao().insert(Medication(profileId = "p", name = "Ibuprofen", dosage = "400", unit = "mg", startDate = day, endDate = null, notes = null))
            db.medicalEventDao().insert(MedicalEvent(profileId = "p", date = day, endDate = null, type = EventType.ILLNESS, description = "Grippe", notes = null))
        }
        // Counts in the fixed order values, medications, events; first() takes one emission of
        // each profile Flow.
        fun counts() = runBlocking {
            listOf(db.labValueDao().getForProfile("p").first().size, db.medicationDao().getAllForProfile("p").first().size,
                db.medicalEventDao().getAllForProfile("p").first().size)
        }
        compose.onNodeWithText("Alle Daten löschen").performClick()
        // Cancelling the dialog must leave all three rows in place.
        compose.onNodeWithText("Abbrechen").performClick()
        assertEquals(listOf(1, 1, 1), counts())
        compose.onNodeWithText("Alle Daten löschen").performClick()
        compose.onNodeWithText("Löschen").performClick()
        // Deletion completes asynchronously, so the counts are polled for up to five seconds;
        // after that the app is expected on the Persönliche Daten screen.
        compose.waitUntil(5_000) { counts() == listOf(0, 0, 0) }
        compose.waitForText("Persönliche Daten")
    }

    @Test
    fun eachLegalPageOpensAndCloses() {
        // Each pair is a button and a text only its page shows; after Zurück, the PIN ändern entry
        // proves the settings list is back.
        listOf("AGB" to "AGB – https://legal.example", "Datenschutz" to "Datenschutz – https://legal.example", "Impressum" to "MyLabTracker – eine App").forEach { (button, text) ->
            compose.onNodeWithText(button).performClick()
            compose.waitForText(text)
            // onFirst avoids a failure when more than one node carries the Zurück description.
            compose.onAllNodesWithContentDescription("Zurück").onFirst().performClick()
            compose.onNodeWithText("PIN ändern").assertExists()
        }
        compose.onNodeWithText("Über die App").performClick()
        compose.onNodeWithText("Über MyLabTracker").assertExists()
        compose.onNodeWithText("Schließen").performClick()
        compose.onNodeWithText("Über MyLabTracker").assertDoesNotExist()
    }
}
