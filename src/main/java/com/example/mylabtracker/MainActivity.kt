/*
 * Sets up the app's single Compose UI. On creation it initializes ProfileManager, then reads setup
 * and lock state from SecurePrefs and AppLockManager to pick the first route. That route, the
 * database, the nav controller and a shared dark-mode state go to AppScaffold, which runs
 * navigation from there. The theme recomposes whenever that dark-mode state changes. Back presses
 * are swallowed while the app is locked.
 */
package com.example.mylabtracker

import android.os.Bundle
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.example.mylabtracker.data.values.LabValueDatabase
import com.example.mylabtracker.navigation.Route
import com.example.mylabtracker.security.AppLockManager
import com.example.mylabtracker.security.SecurePrefs
import com.example.mylabtracker.ui.app.AppScaffold
import com.example.mylabtracker.ui.profile.ProfileManager
import com.example.mylabtracker.ui.theme.MyLabTrackerTheme

class MainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent, so ProfileManager is initialized before AppScaffold receives it.
        ProfileManager.init(applicationContext)

        setContent {
            //  Use the Application Context for singleton access
            val appContext = LocalContext.current.applicationContext

            val securePrefs = remember { SecurePrefs.getInstance(appContext) }
            // The theme follows this state, which the settings' dark mode switch sets. The start
            // values below are read once, as they only pick the first screen.
            val isDarkMode = remember { mutableStateOf(securePrefs.isDarkModeEnabled) }
            val setupCompleted = remember { securePrefs.isSetupCompleted }
            val unlocked = remember { AppLockManager.isUnlocked(appContext) }

            val startDestination = remember {
                // Setup is checked before the lock: with setupCompleted=false and unlocked=false
                // the app starts at SetupWelcome, not Login.
                when {
                    !setupCompleted -> Route.SetupWelcome.route
                    !unlocked       -> Route.Login.route
                    else            -> Route.MainMenu.route
                }
            }

            // Start-decision diagnostics
            LaunchedEffect(Unit) {
                Log.d(
                    "AppStartDecision",
                    "setupCompleted=$setupCompleted, unlocked=$unlocked → start=$startDestination"
                )
            }

            MyLabTrackerTheme(darkTheme = isDarkMode.value) {
                val navController = rememberNavController()

                // remember keeps one database reference across recompositions instead of asking
                // for it again on each one.
                val db = remember { LabValueDatabase.getDatabase(appContext) }

                // Back disabled while locked. Every unlock and lock navigates, so the lock state is
                // read again with each new back stack entry.
                val backStackEntry = navController.currentBackStackEntryAsState().value
                // The empty lambda consumes the back press. The handler stays off while there is
                // no back stack entry yet.
                BackHandler(enabled = backStackEntry != null && !AppLockManager.isUnlocked(appContext)) { }

                // onLockNow locks before it navigates. popUpTo(0) with inclusive empties the whole
                // back stack, so no unlocked screen is left under Login to return to.
                AppScaffold(
                    navController = navController,
                    db = db,
                    profileManager = ProfileManager,
                    activity = this@MainActivity,
                    appContext = appContext,
                    onLockNow = {
                        AppLockManager.lock(appContext)
                        navController.navigate(Route.Login.route) { popUpTo(0) { inclusive = true } }
                    },
                    startDestination = startDestination,
                    darkMode = isDarkMode
                )
            }
        }
    }
}
