/*
 * Wraps the given content in the default MaterialTheme and a Surface that supplies the surface
 * colour.
 */
package com.example.mylabtracker.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

@Composable
fun MyLabTrackerApp(content: @Composable () -> Unit) {
    MaterialTheme {
        Surface {
            content()
        }
    }
}
