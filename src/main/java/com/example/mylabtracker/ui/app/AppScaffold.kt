/*
 * Composes the app frame. The top bar reads the active profile and the current route, and the
 * NavHost below it receives the database, the activity, the profile state and the dark mode
 * setting, with the scaffold padding applied. The bar is hidden on the routes in lockedRoutes.
 */
package com.example.mylabtracker.ui.app

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.example.mylabtracker.data.values.LabValueDatabase
import com.example.mylabtracker.navigation.AppNavHost
import com.example.mylabtracker.navigation.Route
import com.example.mylabtracker.ui.profile.ProfileManager

/** Routes shown while the app is locked or not set up: no top bar there. */
private val lockedRoutes = setOf(
    Route.SetupWelcome.route, Route.SetupAgb.route, Route.SetupDatenschutz.route,
    Route.Login.route, "pin_recovery"
)

/**
 * The app's frame: a top bar with Back (pops the back stack) and sign-out (onLockNow) around the
 * NavHost, which starts at [startDestination].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppScaffold(
    navController: NavHostController,
    db: LabValueDatabase,
    profileManager: ProfileManager,
    activity: FragmentActivity,
    appContext: Context,
    onLockNow: () -> Unit,
    startDestination: String,
    darkMode: MutableState<Boolean>
) {
    // Kept as State so that AppNavHost gets the holder itself and reads the latest profile on its
    // own.
    val activeProfile = profileManager.activeProfile.collectAsState()
    // Before the back stack has an entry the route is null, so startDestination stands in. A
    // locked start route then hides the bar from the very first frame.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
        ?: startDestination

    Scaffold(
        topBar = {
            if (currentRoute !in lockedRoutes) {
                // The title falls back to the app name while no profile is active.
                TopAppBar(
                    title = { Text(activeProfile.value?.name ?: "MyLabTracker") },
                    navigationIcon = {
                        if (navController.previousBackStackEntry != null) {
                            // Back appears only when there is an earlier entry to return to, so
                            // the first screen of the stack has none. Sign-out is always shown
                            // whenever the bar is.
                            IconButton(onClick = { navController.popBackStack() }, content = BackIcon.backIcon)
                        }
                    },
                    actions = { IconButton(onClick = onLockNow, content = SignOutIcon.signOutIcon) }
                )
            }
        }
    ) { padding ->
        AppNavHost(
            navController = navController,
            startDestination = startDestination,
            database = db,
            activity = activity,
            activeProfile = activeProfile,
            darkMode = darkMode,
            modifier = Modifier.padding(padding)
        )
    }
}
