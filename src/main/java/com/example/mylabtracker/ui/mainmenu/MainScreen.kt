/*
 * Builds the main menu from the active profile. The profile chips sit in a horizontal list above a
 * two-column grid of menu cards, and the active profile's completeness is passed into the grid's
 * content builder. The card and chip composables only render and forward taps; every choice comes
 * from their callers.
 */
package com.example.mylabtracker.ui.mainmenu

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.example.mylabtracker.ui.profile.Profile
import com.example.mylabtracker.ui.profile.ProfileManager

/** Main menu: the row of profile chips above the grid of menu cards. */
@Composable
fun MainScreen(navController: NavHostController) {
    val context = LocalContext.current
    val activeProfile = ProfileManager.activeProfile.collectAsState()
    // A missing profile does not compare as true, so having no profile counts the same as having
    // an incomplete one.
    val hasValidProfile = activeProfile.value?.isComplete == true

    Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // The profile list is read with a plain getProfiles call on each composition, while only
        // the active profile is observed as state.
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            content = ProfileRowBuilder(ProfileManager.getProfiles(), activeProfile, context)
        )
        // The grid content builder receives the completeness flag, the controller and the context.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = MainScreenGridItems(hasValidProfile, navController, context)
        )
    }
}

/** A menu card; a disabled one is dimmed but still passes the tap on, so its guard can say why. */
@Composable
fun MenuCard(
    icon: String,
    title: String,
    description: String,
    enabled: Boolean,
    onClick: () -> Unit
) {
    // The enabled flag only changes the alpha, between full and 0.4; onClick is wired either way.
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().alpha(if (enabled) 1f else 0.4f),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary)
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The icon is a plain string shown as large text, not a vector image.
            Text(icon, style = MaterialTheme.typography.headlineMedium)
            Text(title, style = MaterialTheme.typography.titleMedium)
            Text(description, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** Runs [action] only with a valid active profile; otherwise tells the user to create one. */
fun requireProfile(hasValidProfile: Boolean, context: Context, action: () -> Unit) {
    // The action runs at once on the caller's thread. Otherwise, only a short toast appears.
    if (hasValidProfile) action()
    else Toast.makeText(context, "Bitte lege zuerst ein Profil an.", Toast.LENGTH_SHORT).show()
}

/** A profile chip; the active one is filled. */
@Composable
fun ProfileMiniCard(profile: Profile, isActive: Boolean, onClick: () -> Unit) {
    // The active chip takes the primary colour as its container, and every chip keeps the same
    // primary border.
    Card(
        onClick = onClick,
        colors = if (isActive) CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primary)
        else CardDefaults.cardColors(),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary)
    ) {
        Text(profile.name, modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp))
    }
}
