/*
 * Holds a back-arrow icon as a reusable composable lambda, auto-mirrored for right-to-left
 * layouts.
 */
package com.example.mylabtracker.ui.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object BackIcon {
    /**
     * Exposed as a static field, without getter, for Java callers.
     */
    @JvmField
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Zurück"
        )
    }
}
