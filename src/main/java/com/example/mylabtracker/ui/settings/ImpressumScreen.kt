/*
 * Shows the Impressum as a full screen: a Scaffold whose top bar holds only a back arrow, and a
 * padded column with a large heading and the app_by text below it. The back arrow calls
 * onNavigateBack directly, and the screen keeps no state of its own.
 */
package com.example.mylabtracker.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.mylabtracker.R

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImpressumScreen(onNavigateBack: () -> Unit) {
    // The content takes the Scaffold's inner padding first so it clears the top bar, then adds a
    // fixed 16 dp margin inside it.
    Scaffold(
        topBar = {
            TopAppBar(
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        // The localized content description lets accessibility services announce
                        // the arrow.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
                    }
                }, title = {}
            )
        }) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .padding(16.dp)
        ) {
            Text(text = stringResource(R.string.impressum), style = MaterialTheme.typography.titleLarge)
            Spacer(modifier = Modifier.height(16.dp))
            Text(text = stringResource(R.string.app_by))
        }
    }
}
