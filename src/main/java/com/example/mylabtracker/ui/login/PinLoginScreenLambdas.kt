/*
 * Holds the content for a fingerprint button's label, shown as text with a German caption.
 */
package com.example.mylabtracker.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private val fingerprintButtonLabel: @Composable RowScope.() -> Unit =
    { Text("👆 Fingerabdruck verwenden") }
