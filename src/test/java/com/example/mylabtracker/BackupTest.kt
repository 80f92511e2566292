/*
 * Drives the import and export screen end to end. Data is inserted straight through the DAOs, a
 * backup is written from the UI, and the system file picker and share sheet are answered or
 * inspected through Robolectric shadows. The restore test wipes the database and preference files
 * between export and import to act like a new install, then walks the main screens to find the
 * restored records.
 */
package com.example.mylabtracker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.example.mylabtracker.data.medication.EventType
import com.example.mylabtracker.data.medication.MedicalEvent
import com.example.mylabtracker.data.medication.Medication
import com.example.mylabtracker.data.values.LabValue
import com.example.mylabtracker.data.values.LabValueDatabase
import com.example.mylabtracker.ui.profile.ProfileManager
import java.io.File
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackupTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter rather than a stored value, because freshInstall drops the database singleton
     * mid-test and the next access must open the new instance.
     */
    private val db get() = LabValueDatabase.getDatabase(appContext)
    /**
     * Set by openBackupScreen; importFile needs it to reach the activity.
     */
    private lateinit var app: ActivityScenario<MainActivity>

    @Before
    fun setUp() = freshInstall()

    private fun openBackupScreen() {
        app = compose.loginToMainMenu()
        compose.onNodeWithText("Import / Export").performClick()
    }

    private fun createBackup(): File {
        compose.onNodeWithText("Backup erstellen").performClick()
        compose.waitForText("Backup gespeichert")
        // In app-private internal storage, not on external storage
        return File(appContext.filesDir, "backups/MyLabTracker_Backup.json")
    }

    /** Answers the file picker of "Backup importieren" with [file]. */
    private fun importFile(file: File) {
        // The shadow holds the picker intent instead of starting it. The test checks that it is an
        // open-document request and answers RESULT_OK with a file Uri, as a user's pick would.
        compose.onNodeWithText("Backup importieren").performClick()
        app.onActivity { activity ->
            val shadow = shadowOf(activity)
            val request = shadow.nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
            shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        compose.waitForIdle()
    }

    @Test
    fun aBackupRestoresProfileValuesMedicationAndEventOnAFreshInstall() {
        val id = createProfile("Anna")
        val day = LocalDate.of(2024, 6, 3)
        runBlocking {
            db.labValueDao().insert(LabValue(profileId = id, name = "Glukose", value = "91", unit = "mg/dl", date = day))
            db.labValueDao().insert(LabValue(profileId = id, name = "IgG-1", value = "7.2", unit = "g/l", date = day))
            db.medicationDao().insert(Medication(profileId = id, name = "Ibuprofen", dosage = "400", unit = "mg", startDate = day, endDate = null, notes = null))
            db.medicalEventDao().insert(MedicalEvent(profileId = id, date = day, endDate = null, type = EventType.VACCINATION, description = "Tetanus", notes = null))
        }
        openBackupScreen()
        // Copied to a temp file before the wipe, so the import reads a file the app did not create
        // itself.
        val saved = File.createTempFile("backup", ".json").apply { writeText(createBackup().readText()) }
        // The activity is closed before the database is closed and deleted.
        app.close()

        // A fresh install: no database, no preferences, then setup and a profile of its own.
        db.close()
        // The database name and the three preference file names must match what the app uses, or
        // data would survive the wipe.
        appContext.deleteDatabase("lab_tracker_database")
        listOf("secure_prefs", "secure_prefs_fallback", "app_lock_secure_prefs").forEach { appContext.deleteSharedPreferences(it) }
        // Resets the singletons so the app reopens the emptied storage.
        freshInstall()
        createProfile("Neu")
        openBackupScreen()
        importFile(saved)
        compose.waitForText("Backup importiert")
        // The restored profile is added after the existing one rather than replacing it.
        assertEquals(listOf("Neu", "Anna"), ProfileManager.getProfiles().map { it.name })

        // Goes back to the main menu before each section is opened.
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Werte erfassen").performClick()
        compose.waitForText("Glukose")
        compose.onNodeWithText("IgG-1").assertExists()
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Therapie & Termine").performClick()
        compose.waitForText("Ibuprofen")
        compose.onNodeWithText("📋 Ereignisse").performClick()
        compose.waitForText("Impfung")
    }

    @Test
    fun shareSendsTheBackupFile() {
        createProfile("Anna")
        openBackupScreen()
        createBackup()
        compose.onNodeWithText("Backup teilen").performClick()
        val chooser = shadowOf(appContext as android.app.Application).nextStartedActivity
        // The share goes through a chooser, so the send intent is carried as the chooser's
        // EXTRA_INTENT.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The file is shared as a content Uri from the app's file provider, not as a raw file
        // path.
        assertEquals("com.example.mylabtracker.fileprovider", uri.authority)
        assertTrue(uri.path!!.endsWith("MyLabTracker_Backup.json"))
    }

    @Test
    fun aFileThatIsNotJsonIsRefusedAndImportsNothing() {
        createProfile("Anna")
        openBackupScreen()
        // The file holds plain text that isn't JSON.
        importFile(File.createTempFile("notes", ".txt").apply { writeText("Einkaufsliste: Milch, Brot") })
        compose.waitForText("Die Datei ist kein gültiges Backup.")
        // Nothing changed: there is still one profile and it has no values.
        assertEquals(listOf("Anna"), ProfileManager.getProfiles().map { it.name })
        assertEquals(0, runBlocking { db.labValueDao().getForProfile(ProfileManager.activeProfile.value!!.id).first() }.size)
    }
}
