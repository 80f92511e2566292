/*
 * Tests the "Parameter" screen, where catalogue parameters show their reference ranges and the
 * ranges can be edited, and they check each save through labParameterDao. Each test logs in with
 * one profile and waits for the catalogue before the screen opens. ranges(code) reads the
 * parameters once and returns the range list of the one with that code, throwing if the code is
 * absent.
 */
package com.example.mylabtracker

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.example.mylabtracker.data.values.LabValue
import com.example.mylabtracker.data.values.LabValueDatabase
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReferenceRangesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val db get() = LabValueDatabase.getDatabase(appContext)
    private lateinit var profileId: String

    @Before
    fun setUp() {
        freshInstall()
        profileId = createProfile("Anna")
        compose.loginToMainMenu()
        compose.waitForCatalogue()
    }

    private fun openScreen() {
        compose.onNodeWithText("Parameter").performClick()
        // "Alkalische Phosphatase" appearing shows that the catalogue list has loaded.
        compose.waitForText("Alkalische Phosphatase")
    }

    private fun openParameter(name: String) {
        // The list composes items lazily, so the parameter is scrolled into view before it can be
        // clicked.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(name))
        compose.onNodeWithText(name).performClick()
        compose.waitForText("Referenzbereiche bearbeiten")
    }

    private fun ranges(code: String) = runBlocking { db.labParameterDao().getAllParametersOnce() }
        .first { it.code == code }.reference_ranges

    @Test
    fun theListShowsTheCatalogueWithTheRangeOfTheChosenSex() {
        openScreen()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Gamma-GT"))
        // Before switching to "Weiblich", Gamma-GT shows "< 60.0"; afterwards it must show "<
        // 40.0".
        compose.onNodeWithText("Referenz: < 60.0", substring = true).assertExists()
        compose.onNodeWithText("Weiblich").performClick()
        // the list reloads off the main thread and may keep its scroll position or start anew
        compose.waitUntil(15_000) {
            // The scroll is retried inside runCatching because it can fail while the list is
            // rebuilt. The check passes only once the scroll succeeds and the female range is
            // shown.
            runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Gamma-GT")) }.isSuccess &&
                compose.onAllNodesWithText("Referenz: < 40.0", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun aSavedRangeShowsAfterReopeningAndInTheValuesTable() {
        runBlocking {
            // A stored Glukose value gives the values screen a row on which the edited range can
            // appear.
            db.labValueDao().insert(LabValue(profileId = profileId, name = "Glukose", value = "105", unit = "mg/dl", date = LocalDate.of(2024, 1, 2)))
        }
        openScreen()
        openParameter("Glukose")
        compose.onNode(hasText("Obere Grenze") and hasSetTextAction()).performTextReplacement("110")
        compose.onNodeWithText("Speichern").performClick()
        // Only the upper bound changes, so both the list and the values screen must show 70.0 -
        // 110.0. The first node described "Zurück" is used to leave each screen.
        compose.waitUntil(5_000) { ranges("GLU").single().high == 110.0 }
        compose.onAllNodesWithContentDescription("Zurück").onFirst().performClick()
        openScreen()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Glukose"))
        compose.onNodeWithText("Referenz: 70.0 - 110.0").assertExists()
        compose.onAllNodesWithContentDescription("Zurück").onFirst().performClick()
        compose.onNodeWithText("Werte erfassen").performClick()
        compose.waitForText("70.0 - 110.0")
    }

    @Test
    fun aRemovedRangeIsGoneAfterSaving() {
        openScreen()
        openParameter("Gamma-GT")
        // Removing the first Gamma-GT range leaves exactly one, and the one left is the female
        // range.
        compose.onAllNodesWithContentDescription("Bereich entfernen").onFirst().performClick()
        compose.onNodeWithText("Speichern").performClick()
        compose.waitUntil(5_000) { ranges("GGT").size == 1 }
        assertEquals("female", ranges("GGT").single().sex)
    }
}
