package com.example.mylabtracker.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Light-Theme:
 * - Primary: Purple
 */
private val LightColorScheme = lightColorScheme(
    primary = myLabPurple,
    onPrimary = white,

    secondary = myLabPurple,
    onSecondary = white,

    background = grayBackground,
    onBackground = black,

    surface = white,
    onSurface = black
)

/**
 * Dark-Theme.
 * Standardmäßig nicht aktiv (darkTheme = false).
 */
private val DarkColorScheme = darkColorScheme(
    primary = myLabPurple,
    onPrimary = black,

    secondary = myLabPurple,
    onSecondary = black,

    background = darkBackground,
    onBackground = onDark,

    surface = darkSurface,
    onSurface = onDark
)

@Composable
fun MyLabTrackerTheme(
    // Standard: Light-Theme
    darkTheme: Boolean = false,
    content: @Composable () -> Unit
) {
    // Only the darkTheme argument picks the scheme, and it defaults to false. Dark mode applies
    // only when a caller passes true explicitly.
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme

    MaterialTheme(
        colorScheme = colorScheme,
        typography = typography,
        content = content
    )
}
