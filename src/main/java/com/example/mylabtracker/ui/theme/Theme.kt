/*
 * Selects one of two Material 3 colour schemes with a flag and wraps the content in MaterialTheme
 * using the default type scale. Both schemes use MyLabPurple for primary and secondary, and they
 * differ in background, surface and on-colours.
 */
package com.example.mylabtracker.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Light-Theme:
 * - Primary: Purple
 */
private val LightColorScheme = lightColorScheme(
    primary = MyLabPurple,
    onPrimary = White,

    secondary = MyLabPurple,
    onSecondary = White,

    background = GrayBackground,
    onBackground = Black,

    surface = White,
    onSurface = Black
)

/**
 * Dark-Theme.
 * Standardmäßig nicht aktiv (darkTheme = false).
 */
private val DarkColorScheme = darkColorScheme(
    primary = MyLabPurple,
    onPrimary = Black,

    secondary = MyLabPurple,
    onSecondary = Black,

    background = DarkBackground,
    onBackground = OnDark,

    surface = DarkSurface,
    onSurface = OnDark
)

/** Material 3 default type scale. */
private val typography = Typography()

@Composable
fun MyLabTrackerTheme(
    // Standard: Light-Theme
    darkTheme: Boolean = false,
    content: @Composable () -> Unit
) {
    // The flag is not read from the system setting, so callers get the light scheme unless they
    // pass true explicitly.
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme

    MaterialTheme(
        colorScheme = colorScheme,
        typography = typography,
        content = content
    )
}
