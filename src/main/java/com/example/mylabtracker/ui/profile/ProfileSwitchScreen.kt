/*
 * Lists the stored profiles and marks the active one, which it reads from ProfileManager's
 * active-profile flow. Tapping a card only tells ProfileManager which id to activate; the new
 * state comes back through the flow and moves the mark. Navigation happens only through the three
 * buttons.
 */
package com.example.mylabtracker.ui.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/** Lists all profiles; a tap makes one active. Leads to a new profile or to editing the active one. */
@Composable
fun ProfileSwitchScreen(
    onNewProfileClick: () -> Unit,
    onBackClick: () -> Unit,
    onEditProfileClick: () -> Unit,
) {
    val context = LocalContext.current
    // collectAsState recomposes the screen whenever the active profile changes, which moves the
    // marker and the border width.
    val activeProfile by ProfileManager.activeProfile.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Profile", style = MaterialTheme.typography.titleLarge)
        LazyColumn(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The list is read from ProfileManager during composition and keyed by profile id.
            // Items therefore keep their identity, and LazyColumn rejects two items with the same
            // key.
            items(ProfileManager.getProfiles(), key = { it.id }) { profile ->
                val isActive = profile.id == activeProfile?.id
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { ProfileManager.setActiveProfile(profile.id, context) },
                    border = BorderStroke(if (isActive) 2.dp else 1.dp, MaterialTheme.colorScheme.primary)
                ) {
                    Text(
                        text = "${profile.name} ${profile.lastName}".trim() + if (isActive) " (aktiv)" else "",
                        modifier = Modifier.padding(16.dp)
                    )
                }
            }
        }
        // Editing is offered only while a profile is active.
        if (activeProfile != null) {
            OutlinedButton(onClick = onEditProfileClick, modifier = Modifier.fillMaxWidth()) {
                Text("Aktives Profil bearbeiten")
            }
        }
        Button(onClick = onNewProfileClick, modifier = Modifier.fillMaxWidth()) { Text("Neues Profil") }
        OutlinedButton(onClick = onBackClick, modifier = Modifier.fillMaxWidth()) { Text("Zurück") }
    }
}
