/*
 * Starts the app from a clean install under Robolectric and checks where it lands and what the
 * first start imports.
 */
package com.example.mylabtracker

import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.example.mylabtracker.data.values.LabValueDatabase
import com.example.mylabtracker.security.SecurePrefs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() = freshInstall()

    @Test
    fun freshInstallStartsAtSetupWelcome() {
        launchApp()
        compose.onNodeWithText("Willkommen bei MyLabTracker").assertExists()
        compose.onNodeWithText("PIN eingeben").assertDoesNotExist()
    }

    @Test
    fun completedSetupWhileLockedStartsAtLogin() {
        // Storing a PIN and the setup flag before launch is what routes the start to login instead
        // of setup.
        SecurePrefs.getInstance(appContext).apply { pin = "1234"; isSetupCompleted = true }
        launchApp()
        compose.onNodeWithText("PIN eingeben").assertExists()
        compose.onNodeWithText("Willkommen bei MyLabTracker").assertDoesNotExist()
    }

    @Test
    fun firstStartFillsLabParametersFromTheAsset() {
        launchApp()
        val dao = LabValueDatabase.getDatabase(appContext).labParameterDao()
        // The import runs off the main thread, so the test polls the row count for up to ten
        // seconds before reading rows.
        compose.waitUntil(10_000) { runBlocking { dao.getParameterCount() } == 13 }
        val codes = runBlocking { dao.getAllParametersOnce() }.associateBy { it.code }
        // Gamma-GT carries ranges for both sexes, and glucose exactly one range; single() fails if
        // there are more.
        assertEquals(setOf("male", "female"), codes.getValue("GGT").reference_ranges.map { it.sex }.toSet())
        assertEquals(100.0, codes.getValue("GLU").reference_ranges.single().high)
    }
}
