package com.example.mylabtracker.ui.app

import android.content.Context
import com.example.mylabtracker.ui.profile.Profile
import com.example.mylabtracker.ui.profile.ProfileManager
import kotlinx.coroutines.flow.StateFlow

/**
 * Gemeinsamer App-State:
 * - StateFlow für activeProfile
 * - Setter, der das aktive Profil im ProfileManager setzt
 * - Liste aller Profile über den ProfileManager
 */
object AppState {

    /**
     * Same StateFlow instance as ProfileManager, so collectors see its updates directly.
     */
    val activeProfile: StateFlow<Profile?> = ProfileManager.activeProfile

    /**
     * Parameter order differs: ProfileManager expects profileId first, then context.
     */
    fun setActiveProfile(context: Context, profileId: String) {
        ProfileManager.setActiveProfile(profileId, context)
    }

    fun getAllProfiles(): List<Profile> = ProfileManager.getProfiles()
}
