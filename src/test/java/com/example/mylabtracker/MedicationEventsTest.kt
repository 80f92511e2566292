/*
 * Tests drive the medication and event lists of "Therapie & Termine" and verify what lands in the
 * Room tables for the one profile created in setUp. Form dates are picked as the 10th of the
 * previous month, which is always in the past whatever today is. Saving is asynchronous, so
 * database checks poll with waitUntil. medications() and events() read the current snapshot of
 * each DAO flow with first().
 */
package com.example.mylabtracker

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.example.mylabtracker.data.medication.EventType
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
class MedicationEventsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var profileId: String
    /**
     * A getter, so the database is looked up on each access and never at construction, before
     * setUp runs.
     */
    private val db get() = LabValueDatabase.getDatabase(appContext)

    @Before
    fun setUp() {
        // The order matters: the profile must exist before login so that the "Therapie & Termine"
        // card opens instead of raising the no-profile toast.
        freshInstall()
        profileId = createProfile("Anna")
        compose.loginToMainMenu()
        compose.onNodeWithText("Therapie & Termine").performClick()
    }

    private fun field(label: String) = compose.onNode(hasText(label) and hasSetTextAction())

    /** Picks the 10th of the previous month in the open date picker. */
    private fun pickDayOfPreviousMonth() {
        compose.onNodeWithContentDescription("Change to previous month").performClick()
        compose.pickTenth()
    }

    private fun medications() = runBlocking { db.medicationDao().getAllForProfile(profileId).first() }
    private fun events() = runBlocking { db.medicalEventDao().getAllForProfile(profileId).first() }

    /**
     * Fills name, dose and unit. For a past end date it flips the form's toggleable node, and it
     * assumes there is exactly one, then picks the 10th of the previous month as the end date. It
     * returns once the list heading shows again.
     */
    private fun addMedication(name: String, endedInThePast: Boolean) {
        compose.onNodeWithText("+").performClick()
        field("Name").performTextInput(name)
        field("Dosis").performTextInput("400")
        field("Einheit").performTextInput("mg")
        if (endedInThePast) {
            compose.onNode(isToggleable()).performClick()
            compose.onNodeWithContentDescription("Enddatum wählen").performClick()
            pickDayOfPreviousMonth()
        }
        compose.onNodeWithText("Speichern").performClick()
        compose.waitForText("Aktuelle Medikamente")
    }

    /**
     * pickDate runs right after the form opens and before the type is chosen; the default keeps
     * the preset date. After saving, the helper reopens the events tab and waits for its heading,
     * so the caller always ends on the events list.
     */
    private fun addEvent(typeLabel: String, description: String, pickDate: () -> Unit = {}) {
        compose.onNodeWithText("+").performClick()
        pickDate()
        compose.onNodeWithText("Typ:", substring = true).performClick()
        compose.onNodeWithText(typeLabel).performClick()
        field("Beschreibung").performTextInput(description)
        compose.onNodeWithText("Speichern").performClick()
        compose.waitForText("📋 Ereignisse")
        compose.onNodeWithText("📋 Ereignisse").performClick()
        compose.waitForText("Aktuelle Ereignisse")
    }

    @Test
    fun medicationsAreListedAsActiveOrEndedByTheirDates() = westOfUtc {
        addMedication("Ibuprofen", endedInThePast = false)
        addMedication("Cortison", endedInThePast = true)
        compose.waitForText("Beendete Medikamente")
        val byName = medications().associateBy { it.name }
        assertEquals(null, byName.getValue("Ibuprofen").endDate)
        // The stored end date must be the 10th of the previous month, as picked in addMedication.
        assertEquals(LocalDate.now().minusMonths(1).withDayOfMonth(10), byName.getValue("Cortison").endDate)
        compose.onNodeWithText("Ibuprofen").assertExists()
        compose.onNodeWithText("Cortison").assertExists()
    }

    @Test
    fun aMedicationIsEditedAndAnotherDeletedAfterConfirmation() {
        addMedication("Ibuprofen", endedInThePast = false)
        addMedication("Metformin", endedInThePast = false)
        compose.onNodeWithText("Ibuprofen").performClick()
        compose.waitForText("Medikament bearbeiten")
        field("Name").performTextReplacement("Ibuprofen retard")
        compose.onNodeWithText("Speichern").performClick()
        compose.waitForText("Aktuelle Medikamente")
        compose.onNodeWithText("Ibuprofen retard").assertExists()
        compose.onNodeWithText("Metformin").performClick()
        compose.waitForText("Medikament bearbeiten")
        compose.onNodeWithText("Medikament löschen").performClick()
        compose.onNodeWithText("Löschen").performClick()
        // The row is deleted only after the confirm dialog's "Löschen"; the database is polled
        // until just the edited medication remains.
        compose.waitUntil(5_000) { medications().map { it.name } == listOf("Ibuprofen retard") }
        compose.onNodeWithText("Metformin").assertDoesNotExist()
    }

    @Test
    fun eventsAreAddedEditedAndDeleted() = westOfUtc {
        // Computed once. The edit below opens the picker at the stored date, so one more step back
        // gives tenth.minusMonths(1). For a run in month M, the event first gets the 10th of M-1
        // and after the edit the 10th of M-2.
        val tenth = LocalDate.now().minusMonths(1).withDayOfMonth(10)
        compose.onNodeWithText("📋 Ereignisse").performClick()
        addEvent("Impfung", "Grippeimpfung") {
            compose.onNodeWithText("Datum:", substring = true).performClick()
            pickDayOfPreviousMonth()
        }
        addEvent("Krankheit", "Grippe")
        compose.waitUntil(5_000) { events().map { it.type }.toSet() == setOf(EventType.VACCINATION, EventType.ILLNESS) }
        assertEquals(tenth, events().single { it.type == EventType.VACCINATION }.date)
        compose.onNodeWithText("Impfung").performClick()
        compose.waitForText("Ereignis bearbeiten")
        field("Beschreibung").performTextReplacement("Tetanus")
        compose.onNodeWithContentDescription("Datum wählen").performClick()
        pickDayOfPreviousMonth()
        compose.onNodeWithText("Speichern").performClick()
        compose.waitUntil(5_000) { events().any { it.description == "Tetanus" && it.date == tenth.minusMonths(1) } }
        compose.onNodeWithText("📋 Ereignisse").performClick()
        compose.waitForText("Krankheit")
        compose.onNodeWithText("Krankheit").performClick()
        compose.waitForText("Ereignis bearbeiten")
        compose.onNodeWithText("Löschen").performClick()
        // The confirm dialog quotes the description, and its confirming button reads "Delete".
        compose.onNodeWithText("Möchtest du \"Grippe\" wirklich löschen?", substring = true).assertExists()
        compose.onNodeWithText("Delete").performClick()
        compose.waitUntil(5_000) { events().map { it.description } == listOf("Tetanus") }
    }

    @Test
    fun anEventWithoutDescriptionOrWithAnEarlierEndDateIsRefused() {
        compose.onNodeWithText("📋 Ereignisse").performClick()
        compose.onNodeWithText("+").performClick()
        // Saving with an empty description is refused first. An end date in the previous month
        // then lies before the start date and is refused as well, so nothing is stored.
        compose.onNodeWithText("Speichern").performClick()
        compose.onNodeWithText("Beschreibung fehlt").assertExists()
        field("Beschreibung").performTextInput("Grippe")
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("Enddatum:", substring = true).performClick()
        pickDayOfPreviousMonth()
        compose.onNodeWithText("Speichern").performClick()
        compose.onNodeWithText("Enddatum liegt vor Startdatum").assertExists()
        assertEquals(emptyList<Any>(), events())
    }
}
