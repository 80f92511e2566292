/*
 * Lists each parameter name stored for the active profile, with how many values it has, sorted by
 * name. A tap navigates to that name's detail route.
 */
package com.example.mylabtracker.ui.charts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.example.mylabtracker.data.values.LabValueDatabase
import com.example.mylabtracker.navigation.Route
import com.example.mylabtracker.ui.profile.ProfileManager
import kotlinx.coroutines.flow.emptyFlow

/** The parameters that have values in the active profile; a tap opens that parameter's chart. */
@Composable
fun ParameterChartsScreen(navController: NavHostController) {
    val context = LocalContext.current
    // Remembered so that the database and DAO lookup runs once, not on every recomposition.
    val dao = remember { LabValueDatabase.getDatabase(context).labValueDao() }
    val profile by ProfileManager.activeProfile.collectAsState()
    // Keyed on the profile id, so switching profiles builds a new query flow. Without a profile,
    // an empty flow keeps the list at its initial empty value.
    val values by remember(profile?.id) { profile?.let { dao.getForProfile(it.id) } ?: emptyFlow() }
        .collectAsState(initial = emptyList())
    // For the names Hb, Hb and CRP this gives CRP=1 then Hb=2. The sorted map orders names by
    // plain string comparison.
    val counts = values.groupingBy { it.name }.eachCount().toSortedMap()

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item { Text("Diagramme", style = MaterialTheme.typography.titleLarge) }
        if (counts.isEmpty()) item { Text("Noch keine Werte vorhanden.") }
        // Names are map keys and therefore unique, which makes them valid stable item keys.
        items(counts.entries.toList(), key = { it.key }) { (name, count) ->
            Card(
                onClick = { navController.navigate(Route.ParameterDetail.createRoute(name)) },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("$name ($count Werte)", modifier = Modifier.padding(16.dp))
            }
        }
    }
}
