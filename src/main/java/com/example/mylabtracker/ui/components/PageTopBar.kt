/*
 * Two small building blocks for pages. The first is a top app bar whose Back button pops the given
 * controller and whose add button calls the caller's handler. The second is a row that pairs an
 * info icon with a small hint text.
 */
package com.example.mylabtracker.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

/** Top bar of a page: its plain title over the technical one, Back, and an add action. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PageTopBar(
    technicalTitle: String,
    humanTitle: String,
    navController: NavHostController,
    onAddClick: () -> Unit
) {
    // Unlike the app frame's bar, this one always shows Back, whatever the back stack holds.
    TopAppBar(
        title = {
            Column {
                // The human title sits on top in the larger style, and the technical title follows
                // in a small label style.
                Text(humanTitle, style = MaterialTheme.typography.titleMedium)
                Text(technicalTitle, style = MaterialTheme.typography.labelSmall)
            }
        },
        navigationIcon = {
            IconButton(onClick = { navController.popBackStack() }) {
                // The auto-mirrored arrow flips to point the other way in right-to-left layouts.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zurück")
            }
        },
        actions = {
            IconButton(onClick = onAddClick) { Icon(Icons.Default.Add, contentDescription = "Hinzufügen") }
        }
    )
}

/** A short hint behind an info icon. */
@Composable
fun LabeledIcon(text: String) {
    Row(
        modifier = Modifier.padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null description marks the icon as decorative, so accessibility services read only the
        // text.
        Icon(Icons.Default.Info, contentDescription = null)
        Text(text, style = MaterialTheme.typography.bodySmall)
    }
}
