/*
 * Holds a sign-out icon as a reusable composable lambda that mirrors in right-to-left layouts.
 */
package com.example.mylabtracker.ui.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object SignOutIcon {
    @JvmField
    val signOutIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ExitToApp,
            contentDescription = "Abmelden"
        )
    }
}
