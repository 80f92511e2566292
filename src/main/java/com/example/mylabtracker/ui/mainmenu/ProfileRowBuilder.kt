/*
 * Fills a LazyListScope with one ProfileMiniCard per entry in profiles, marks the card whose id
 * matches the active profile, and makes a click call ProfileManager.setActiveProfile with that
 * card's id.
 */
package com.example.mylabtracker.ui.mainmenu

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.example.mylabtracker.ui.profile.Profile
import com.example.mylabtracker.ui.profile.ProfileManager

/**
 * Profilliste als LazyRow: eine Mini-Karte je Profil, Klick setzt das aktive Profil.
 */
internal class ProfileRowBuilder(
    private val profiles: List<Profile>,
    private val activeProfile: State<Profile?>,
    private val context: Context
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        // Items are created by position, so each index reads the list that was passed to the
        // constructor.
        scope.items(profiles.size) { index ->
            val p = profiles[index]
            ProfileMiniCard(
                profile = p,
                isActive = p.id == activeProfile.value?.id,
                onClick = { ProfileManager.setActiveProfile(p.id, context) }
            )
        }
    }
}
