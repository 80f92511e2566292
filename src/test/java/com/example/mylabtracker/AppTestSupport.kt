/*
 * Shared helpers for the Robolectric tests. freshInstall resets process-wide state before each
 * test, and the rest prepare data, start MainActivity and drive the PIN keypad and date picker
 * through the Compose test rule. Helpers that log in call setUpLockedApp before launching, because
 * the start screen is chosen from what is stored at that moment.
 */
package com.example.mylabtracker

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.example.mylabtracker.data.values.LabValueDatabase
import kotlinx.coroutines.runBlocking
import com.example.mylabtracker.security.SecurePrefs
import com.example.mylabtracker.ui.profile.Gender
import com.example.mylabtracker.ui.profile.ProfileManager
import com.example.mylabtracker.security.SecurityQuestion
import com.example.mylabtracker.security.SecurityQuestionManager

/** The app's context under Robolectric. */
val appContext: Context get() = ApplicationProvider.getApplicationContext()

/**
 * A fresh install for each test: the keystore stand-in, and the process-wide singletons that
 * outlive Robolectric's per-test reset emptied.
 */
fun freshInstall() {
    FakeAndroidKeyStore.install()
    // Setting these private static fields to null makes the next getInstance or getDatabase build
    // new objects on this test's context. The field names must match exactly, or getDeclaredField
    // throws.
    listOf(SecurePrefs::class.java to "instance", LabValueDatabase::class.java to "INSTANCE").forEach { (type, name) ->
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }
    // Re-initialised after the reset so profiles are read from the current context.
    ProfileManager.init(appContext)
    // FileProvider keeps the roots of an earlier test's storage folders
    (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}

/** Runs [block] in a time zone west of UTC, where a date picker's UTC midnight is the day before. */
fun westOfUtc(block: () -> Unit) {
    val zone = java.util.TimeZone.getDefault()
    java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/Sao_Paulo"))
    // The old default is restored in finally, so a failing block doesn't leave later tests in the
    // other zone.
    try { block() } finally { java.util.TimeZone.setDefault(zone) }
}

/** Saves a complete profile, which becomes the active one; returns its id. */
fun createProfile(name: String, gender: Gender = Gender.FEMALE, birthYear: Int = 1980): String {
    ProfileManager.saveNewProfile(appContext, name, "", gender, birthYear)
    // The !! fails the test if saving left no active profile.
    return ProfileManager.activeProfile.value!!.id
}

/** Starts MainActivity as the launcher would. */
fun launchApp(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

/** Picks the 10th of the shown month in the open date picker and confirms it. */
fun ComposeTestRule.pickTenth() {
    // Clicks the first clickable node whose text contains " 10, ", then confirms with the picker's
    // OK.
    onAllNodes(hasText(" 10, ", substring = true) and hasClickAction()).onFirst().performClick()
    onNodeWithText("OK").performClick()
}

/** Waits until [text] is shown (screens load from Room off the main thread). */
fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 15_000) =
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** Types [pin] on the numeric keypad and confirms with OK. */
fun ComposeTestRule.enterPin(pin: String) {
    // Each digit is found by its key label, so the keypad must show exactly one node per digit.
    pin.forEach { onNodeWithText(it.toString()).performClick() }
    onNodeWithText("OK").performClick()
    // Lets the UI settle so the next assertion sees the result of the PIN check.
    waitForIdle()
}

/** A finished setup (PIN 1234, first pet "Bello"), locked, as a later start finds it. */
fun setUpLockedApp() {
    SecurePrefs.getInstance(appContext).apply { pin = "1234"; isSetupCompleted = true }
    SecurityQuestionManager.setSecurityQuestion(appContext, SecurityQuestion.FIRST_PET.id, "Bello")
}

/** A later start: logs in with the PIN of [setUpLockedApp] and lands on the main menu. */
fun ComposeTestRule.loginToMainMenu(): ActivityScenario<MainActivity> {
    setUpLockedApp()
    // Returns the scenario so tests can reach the activity or close it.
    return launchApp().also { enterPin("1234") }
}

/** Waits until the first start's import has filled lab_parameters with the catalogue. */
fun ComposeTestRule.waitForCatalogue() {
    val dao = LabValueDatabase.getDatabase(appContext).labParameterDao()
    // Uses the same expected count of 13 as the start test; a catalogue of another size makes this
    // wait time out.
    waitUntil(10_000) { runBlocking { dao.getParameterCount() } == 13 }
}
