/*
 * Builds column content that labels the form with the active profile's name, padded by 12 dp. It
 * rereads the profile state on each composition.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.mylabtracker.ui.profile.Profile

fun profileLabel(
    activeProfileState: State<Profile?>
): @Composable ColumnScope.() -> Unit {
    return {
        val activeProfile = activeProfileState.value
        // Without an active profile the label says so instead of naming one.
        val displayName = activeProfile?.name ?: "Kein Profil aktiv"
        // The padding is applied to the Text itself, not to the enclosing column.
        Text(
            text = "👤 Profil: $displayName",
            modifier = Modifier.padding(12.dp)
        )
    }
}
