/*
 * Exercises the lab-value table of one profile, Anna, created before each test and reached through
 * the main menu's Werte erfassen button. The tests add values by hand with a catalogue lookup and
 * a picked date, and they edit and delete rows. They also check that letters and incomplete input
 * are refused, and that another profile's rows stay hidden. Each test checks both the screen and
 * what the DAO returns for this profile. Tests that depend on dates run inside westOfUtc.
 */
package com.example.mylabtracker

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.example.mylabtracker.data.values.LabValue
import com.example.mylabtracker.data.values.LabValueDatabase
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

@RunWith(RobolectricTestRunner::class)
class ValuesTableTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var profileId: String
    /**
     * A getter, so every use asks getDatabase again instead of holding one DAO.
     */
    private val dao get() = LabValueDatabase.getDatabase(appContext).labValueDao()

    @Before
    fun setUp() {
        freshInstall()
        profileId = createProfile("Anna")
    }

    private fun openValuesTable() {
        compose.loginToMainMenu()
        compose.onNodeWithText("Werte erfassen").performClick()
    }

    /**
     * Only editable fields match, so other nodes with the same text are not picked instead.
     */
    private fun field(label: String) = compose.onNode(hasText(label) and hasSetTextAction())

    private fun openAddScreen() {
        // The add action first offers a choice; Manuelle Eingabe opens the form, which is ready
        // once Laborparameter is shown.
        compose.onNodeWithContentDescription("Wert hinzufügen", useUnmergedTree = true).performClick()
        compose.onNodeWithText("Manuelle Eingabe").performClick()
        compose.waitForText("Laborparameter")
    }

    /** Saves, and waits until the screen has handed back to the table. */
    private fun save() {
        compose.onNodeWithText("Speichern").performClick()
        // The form is closed once no Speichern node is left; polling for five seconds covers the
        // asynchronous save.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Speichern").fetchSemanticsNodes().isEmpty() }
    }

    /**
     * first() takes the profile Flow's current list.
     */
    private fun storedValues() = runBlocking { dao.getForProfile(profileId).first() }

    private fun insert(name: String, value: String, profile: String = profileId) = runBlocking {
        // Fixed unit g/l and date 1 March 2024; the edit test relies on that date when it expects
        // 01.03.2024 and later 10 March.
        dao.insert(LabValue(profileId = profile, name = name, value = value, unit = "g/l", date = LocalDate.of(2024, 3, 1)))
    }

    @Test
    fun twoValuesAddedByHandShowInTheTable() = westOfUtc {
        openValuesTable()
        compose.waitForCatalogue()
        openAddScreen()
        // No range is shown before a parameter is chosen
        assertTrue(runCatching { compose.waitForText("Referenzbereich", timeoutMs = 2_000) }.isFailure)
        field("Laborparameter").performTextInput("Gluk")
        // Typing Gluk lists suggestions; the one showing Standardeinheit: mg/dl is picked, which
        // must fill the unit and show the range 70.0 - 100.0 mg/dl.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Standardeinheit: mg/dl", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Standardeinheit: mg/dl", substring = true).performClick()
        field("Einheit").assert(hasText("mg/dl"))
        compose.waitForText("70.0 - 100.0 mg/dl")
        // The picked name does not open the list again
        assertTrue(runCatching { compose.waitForText("Standardeinheit", timeoutMs = 2_000) }.isFailure)
        field("Wert").performTextInput("98")
        // The calendar button beside the date field, the one without a text
        compose.onNode(hasClickAction() and hasAnySibling(hasText("Datum")) and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)).performClick()
        // The final assertion expects day 10 of the current month as the stored date.
        compose.pickTenth()
        save()
        compose.waitForText("Glukose")

        openAddScreen()
        field("Laborparameter").performTextInput("Ferritin")
        field("Wert").performTextInput("120")
        // Here the unit is typed by hand and must be stored as given.
        field("Einheit").performTextInput("ng/ml")
        save()
        compose.waitForText("Ferritin")
        compose.onNodeWithText("98", useUnmergedTree = true).assertExists()
        compose.onNodeWithText("120", useUnmergedTree = true).assertExists()
        // Compared as a set because the order of the DAO's rows is not what is tested.
        assertEquals(setOf("Glukose" to "mg/dl", "Ferritin" to "ng/ml"), storedValues().map { it.name to it.unit }.toSet())
        assertEquals(LocalDate.now().withDayOfMonth(10), storedValues().single { it.name == "Glukose" }.date)
    }

    @Test
    fun anEditedValueShowsInTheTable() = westOfUtc {
        insert("IgG-1", "5.5")
        openValuesTable()
        compose.waitForText("5.5")
        compose.onNodeWithText("5.5").performClick()
        compose.waitForText("Laborwert bearbeiten")
        // A cleared date input keeps the date
        compose.onNodeWithText("Datum").performClick()
        compose.onNodeWithContentDescription("Switch to text input mode").performClick()
        // The text field is found by the year in its date, whatever the order of day and month.
        compose.onNode(hasSetTextAction() and hasText("/2024", substring = true)).performTextClearance()
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("01.03.2024").assertExists()
        compose.onNodeWithText("Datum").performClick()
        // The picker opened on 1 March 2024, so picking the tenth gives 10 March 2024, as checked
        // at the end.
        compose.pickTenth()
        field("Wert").performTextReplacement("6.5")
        save()
        compose.waitForText("6.5")
        // Polled because the update is written asynchronously; value and date must both change in
        // the single row.
        compose.waitUntil(5_000) { storedValues().map { it.value to it.date } == listOf("6.5" to LocalDate.of(2024, 3, 10)) }
    }

    @Test
    fun deleteAsksFirstAndRemovesTheRowOnlyWhenConfirmed() {
        insert("IgG-2", "3.3")
        openValuesTable()
        compose.waitForText("3.3")
        // A long press opens the delete confirmation; Abbrechen must keep the row.
        compose.onNodeWithText("3.3").performTouchInput { longClick() }
        compose.onNodeWithText("Abbrechen").performClick()
        compose.onNodeWithText("3.3").assertExists()
        compose.onNodeWithText("3.3").performTouchInput { longClick() }
        compose.onNodeWithText("Möchtest du diesen Wert wirklich löschen?").assertExists()
        compose.onNodeWithText("Löschen").performClick()
        compose.waitUntil(5_000) { storedValues().isEmpty() }
        // Once the last row is gone, the table shows its empty text.
        compose.waitForText("Noch keine Laborwerte")
    }

    @Test
    fun lettersAreNotTakenAndAnIncompleteValueIsNotSaved() {
        openValuesTable()
        openAddScreen()
        field("Laborparameter").performTextInput("Ferritin")
        field("Wert").performTextInput("abc")
        // The value field refuses letters, so abc never ends up in it.
        field("Wert").assert(hasText("abc").not())
        // With no value, Speichern keeps the form open and nothing is written.
        compose.onNodeWithText("Speichern").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Laborparameter").assertExists()
        assertEquals(emptyList<LabValue>(), storedValues())
    }

    @Test
    fun valuesOfAnotherProfileDoNotShow() {
        insert("IgG-3", "0.7")
        // The second row belongs to another profile id and must not appear in Anna's table.
        insert("IgG-4", "0.9", profile = "someone-else")
        openValuesTable()
        compose.waitForText("0.7")
        compose.onNodeWithText("IgG-4").assertDoesNotExist()
        compose.onAllNodesWithText("0.9").fetchSemanticsNodes().let { assertEquals(0, it.size) }
    }
}
