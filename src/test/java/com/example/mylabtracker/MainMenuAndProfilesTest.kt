/*
 * Robolectric Compose tests drive the main menu and the profile screens by their German labels and
 * check the outcome both on screen and in ProfileManager. Every test starts from freshInstall.
 * Profiles come either from createProfile before login or from the UI through newProfile. The
 * empty compose rule launches no activity, so each test calls loginToMainMenu before it touches
 * any node.
 */
package com.example.mylabtracker

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.espresso.Espresso
import com.example.mylabtracker.ui.profile.Gender
import com.example.mylabtracker.ui.profile.ProfileManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainMenuAndProfilesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() = freshInstall()

    /**
     * Requiring a set-text action picks the editable field that carries the label, not plain text
     * with the same wording.
     */
    private fun field(label: String) = compose.onNode(hasText(label) and hasSetTextAction())

    /**
     * Assumes the profile screen is open. It chooses "Frau", enters the birth year one digit key
     * at a time on the keypad dialog, confirms, saves, and returns only once "Neues Profil" shows
     * again, i.e. the list is back.
     */
    private fun newProfile(firstName: String, birthYear: String) {
        compose.onNodeWithText("Neues Profil").performClick()
        field("Vorname *").performTextInput(firstName)
        compose.onNodeWithText("Frau").performClick()
        compose.onNodeWithText("Geburtsjahr *").performClick()
        birthYear.forEach { compose.onNodeWithText(it.toString()).performClick() }
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("Speichern").performClick()
        compose.waitForText("Neues Profil")
    }

    @Test
    fun withoutAProfileTheGuardedCardsStayAndSayWhy() {
        compose.loginToMainMenu()
        // With no profile, each guarded card must leave the menu in place ("Persönliche Daten"
        // still present) and raise the hint toast. Resetting after each card stops an earlier
        // toast from satisfying the next assertion.
        listOf("Werte erfassen", "Diagramme", "PDF-Export", "Therapie & Termine", "Parameter", "Import / Export").forEach { card ->
            compose.onNodeWithText(card).performClick()
            compose.onNodeWithText("Persönliche Daten").assertExists()
            assertEquals("Bitte lege zuerst ein Profil an.", ShadowToast.getTextOfLatestToast())
            ShadowToast.reset()
        }
    }

    @Test
    fun profilesAreCreatedAndTheNewOneBecomesActive() {
        compose.loginToMainMenu()
        compose.onNodeWithText("Persönliche Daten").performClick()
        newProfile("Anna", "1980")
        assertEquals("Anna", ProfileManager.activeProfile.value?.name)
        // Tapping 1, 9, 7, 5, 5 stores 1975. The list keeps creation order, and the newest profile
        // becomes the active one.
        newProfile("Ben", "19755") // the keypad takes four digits
        assertEquals(listOf("Anna" to 1980, "Ben" to 1975), ProfileManager.getProfiles().map { it.name to it.birthYear })
        // FEMALE follows from the "Frau" choice in newProfile.
        assertEquals(Gender.FEMALE, ProfileManager.activeProfile.value?.gender)
        compose.onNodeWithText("Ben (aktiv)").assertExists()
    }

    @Test
    fun anIncompleteProfileIsRefused() {
        compose.loginToMainMenu()
        compose.onNodeWithText("Persönliche Daten").performClick()
        // Unlike newProfile, no gender is chosen and the year 1850 is entered. Saving must show
        // the incomplete-profile message and store nothing.
        compose.onNodeWithText("Neues Profil").performClick()
        field("Vorname *").performTextInput("Cleo")
        compose.onNodeWithText("Geburtsjahr *").performClick()
        "1850".forEach { compose.onNodeWithText(it.toString()).performClick() }
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("Speichern").performClick()
        compose.onNodeWithText("Profil unvollständig", substring = true).assertExists()
        assertEquals(emptyList<Any>(), ProfileManager.getProfiles())
    }

    @Test
    fun theChipsAndTheSwitchScreenChangeTheActiveProfile() {
        createProfile("Anna")
        createProfile("Ben")
        compose.loginToMainMenu()
        // Profiles created before login appear as chips on the menu, and tapping one makes it
        // active.
        compose.onNodeWithText("Anna").performClick()
        assertEquals("Anna", ProfileManager.activeProfile.value?.name)
        compose.onNodeWithText("Persönliche Daten").performClick()
        compose.onNodeWithText("Ben").performClick()
        compose.onNodeWithText("Ben (aktiv)").assertExists()
        assertEquals("Ben", ProfileManager.activeProfile.value?.name)
        // The editor's row opens the profile list too
        compose.onNodeWithText("Aktives Profil bearbeiten").performClick()
        compose.onNodeWithText("Profil wechseln").performClick()
        compose.onNodeWithText("Anna").performClick()
        compose.onNodeWithText("Anna (aktiv)").assertExists()
        assertEquals("Anna", ProfileManager.activeProfile.value?.name)
    }

    @Test
    fun anEditIsSavedAndShows() {
        createProfile("Anna")
        compose.loginToMainMenu()
        compose.onNodeWithText("Persönliche Daten").performClick()
        compose.onNodeWithText("Aktives Profil bearbeiten").performClick()
        field("Vorname *").performTextReplacement("Annika")
        compose.onNodeWithText("Speichern").performClick()
        compose.waitForText("Annika (aktiv)")
        assertEquals("Annika", ProfileManager.getProfiles().single().name)
    }

    @Test
    fun eachCardReachesItsScreen() {
        createProfile("Anna")
        compose.loginToMainMenu()
        // Each card maps to a text that only its target screen shows, and a profile exists, so the
        // guarded cards open. After pressing back, waiting for "Einstellungen" confirms the menu
        // is back before the next card is clicked.
        mapOf(
            "Persönliche Daten" to "Neues Profil",
            "Werte erfassen" to "Aktives Profil:",
            "Diagramme" to "Noch keine Werte vorhanden.",
            "PDF-Export" to "Zeitraum",
            "Therapie & Termine" to "💊 Medikamente",
            "Parameter" to "Referenzbereiche",
            "Import / Export" to "Backup erstellen",
            "Einstellungen" to "PIN ändern"
        ).forEach { (card, shown) ->
            compose.onNodeWithText(card).performClick()
            compose.waitForText(shown)
            Espresso.pressBack()
            compose.waitForText("Einstellungen")
        }
    }
}
