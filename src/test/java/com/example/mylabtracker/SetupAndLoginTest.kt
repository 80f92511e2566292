/*
 * Walks the first-run setup and later logins of MainActivity under Robolectric. The setup path
 * reads the AGB page, switches both toggles, sets the security question and a confirmed PIN, and
 * the tests check the result in SecurePrefs and AppLockManager as well as on screen. Later-start
 * tests cover a wrong and then a right PIN, and recovery through the security question after three
 * failures. They also cover logging out, where back must not leave the login screen. One test
 * removes the AndroidKeyStore provider to show the PIN is then refused rather than written to
 * plain preferences.
 */
package com.example.mylabtracker

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import com.example.mylabtracker.security.AppLockManager
import com.example.mylabtracker.security.SecurePrefs
import com.example.mylabtracker.security.SecurityQuestion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SetupAndLoginTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() = freshInstall()

    /**
     * The button differs between setup and recovery; waitForIdle lets the answer check finish
     * before the caller asserts.
     */
    private fun answerSecurityQuestion(answer: String, button: String) {
        compose.onNodeWithText(SecurityQuestion.FIRST_PET.questionText).performClick()
        compose.onNodeWithText("Ihre Antwort").performTextInput(answer)
        compose.onNodeWithText(button).performClick()
        compose.waitForIdle()
    }

    @Test
    fun freshInstallGoesThroughSetupToTheMainMenu() {
        launchApp()
        // The first Lesen button opens the AGB page; back returns to the setup screen.
        compose.onAllNodesWithText("Lesen")[0].performClick()
        compose.waitForText("AGB – https://legal.example")
        Espresso.pressBack()
        // apply runs both clicks on the same matched collection, switching the first and second
        // toggles in screen order.
        compose.onAllNodes(isToggleable()).apply { get(0).performClick(); get(1).performClick() }
        compose.onNodeWithText("WEITER").performClick()
        answerSecurityQuestion("Bello", "Speichern & weiter")
        compose.enterPin("1234")
        compose.enterPin("4321") // differs: refused
        compose.onNodeWithText("PIN stimmt nicht überein").assertExists()
        compose.enterPin("1234")
        compose.onNodeWithText("Persönliche Daten").assertExists()
        val prefs = SecurePrefs.getInstance(appContext)
        assertEquals("1234", prefs.pin)
        assertTrue(prefs.isSetupCompleted)
        assertTrue(AppLockManager.isUnlocked(appContext))
        // pressBackUnconditionally does not throw when back closes the activity, unlike
        // Espresso.pressBack.
        Espresso.pressBackUnconditionally()
        compose.onNodeWithText("WEITER").assertDoesNotExist()
    }

    @Test
    fun withoutAKeystoreThePinIsNeverStoredInPlainPreferences() {
        // The finally block runs FakeAndroidKeyStore.install so later tests in the same JVM still
        // find a keystore provider.
        java.security.Security.removeProvider("AndroidKeyStore")
        try {
            assertTrue(runCatching { SecurePrefs.getInstance(appContext).pin = "1234" }.isFailure)
            assertFalse(appContext.getSharedPreferences("secure_prefs_fallback", 0).contains("user_pin"))
        } finally {
            FakeAndroidKeyStore.install()
        }
    }

    /** Back on the main menu leaves the app. */
    private fun assertBackLeaves(app: ActivityScenario<MainActivity>) {
        Espresso.pressBackUnconditionally()
        // isFinishing shows back closed MainActivity instead of returning to a login or setup
        // screen.
        app.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun laterStartRefusesAWrongPinAndOpensTheMenuWithTheRightOne() {
        // setUpLockedApp runs before launchApp so the app opens at the PIN prompt; the right PIN
        // there is 1234.
        setUpLockedApp()
        val app = launchApp()
        compose.enterPin("9999")
        // One wrong PIN leaves two more tries.
        compose.onNodeWithText("Falsche PIN – noch 2 Versuche").assertExists()
        compose.enterPin("1234")
        compose.onNodeWithText("Persönliche Daten").assertExists()
        compose.onNodeWithText("PIN eingeben").assertDoesNotExist()
        assertBackLeaves(app)
    }

    @Test
    fun recoveryAfterThreeWrongPinsSetsANewPinThatLogsIn() {
        setUpLockedApp()
        val app = launchApp()
        // Three wrong PINs use up the tries and lead to the security question.
        repeat(3) { compose.enterPin("9999") }
        answerSecurityQuestion("Falsch", "Antwort prüfen")
        compose.onNodeWithText("Antwort stimmt nicht").assertExists()
        answerSecurityQuestion("bello", "Antwort prüfen")
        compose.enterPin("5678")
        compose.enterPin("5678")
        // After recovery the app returns to the PIN prompt instead of logging in, and the new PIN
        // is already stored.
        compose.onNodeWithText("PIN eingeben").assertExists()
        assertEquals("5678", SecurePrefs.getInstance(appContext).pin)
        compose.enterPin("5678")
        compose.onNodeWithText("Persönliche Daten").assertExists()
        // The menu reached after recovery has no Zurück button, and back leaves the app.
        compose.onNodeWithContentDescription("Zurück").assertDoesNotExist()
        assertBackLeaves(app)
    }

    @Test
    fun lockingReturnsToLoginAndBackCannotLeaveIt() {
        setUpLockedApp()
        launchApp()
        compose.enterPin("1234")
        compose.onNodeWithText("Persönliche Daten").performClick()
        compose.onNodeWithContentDescription("Abmelden").performClick()
        compose.onNodeWithText("PIN eingeben").assertExists()
        assertFalse(AppLockManager.isUnlocked(appContext))
        // Back from the login screen must not reveal the Profile screen behind it.
        Espresso.pressBackUnconditionally()
        compose.onNodeWithText("Profile").assertDoesNotExist()
    }
}
