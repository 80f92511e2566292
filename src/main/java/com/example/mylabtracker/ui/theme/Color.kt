/*
 * Defines the app's fixed ARGB colours: a purple brand trio, plain white and black, a grey
 * background and a dark-mode palette.
 */
package com.example.mylabtracker.ui.theme

import androidx.compose.ui.graphics.Color

val MyLabPurple = Color(0xFFA076F1)
val MyLabPurpleDark = Color(0xFF7B57D1)
val MyLabPurpleLight = Color(0xFFC5B2FA)

val White = Color(0xFFFFFFFF)
val Black = Color(0xFF000000)

val GrayBackground = Color(0xFFA6A6A6)

val DarkBackground = Color(0xFF121212)
val DarkSurface = Color(0xFF1E1E1E)
val OnDark = Color(0xFFFFFFFF)
val OnDarkSecondary = Color(0xFFBDBDBD)
