/*
 * Keeps a retired composable entry point: any call fails to compile, and reaching it throws.
 */
package com.example.mylabtracker.ui

import androidx.compose.runtime.Composable

@Composable
@Deprecated(
    "Nicht mehr verwenden – Einstieg erfolgt über MainActivity",
    level = DeprecationLevel.ERROR
)
fun AppEntryPoint() {
    error("AppEntryPoint darf nicht mehr verwendet werden")
}
