/*
 * Screen for file backups. One button asks BackupManager to write a backup, one shares the latest
 * backup file through a content URI, and one lets the user pick a file that BackupImporter
 * restores. Every outcome ends up in a single message line under the buttons, which each action
 * overwrites.
 */
package com.example.mylabtracker.ui.backup

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.example.mylabtracker.data.backup.BackupImporter
import com.example.mylabtracker.data.backup.BackupManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/** Offline backup: create the backup file, share it, or import one that the user picks. */
@Composable
fun BackupScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so that one BackupManager serves all recompositions of the screen.
    val backupManager = remember { BackupManager(context) }
    var message by remember { mutableStateOf<String?>(null) }

    // OpenDocument yields null when the user backs out of the picker, which leaves the message
    // unchanged.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            // Reading and importing run on IO. The resulting text is assigned back in the screen's
            // scope, so the message updates once the work ends.
            message = withContext(Dispatchers.IO) {
                try {
                    val text = context.contentResolver.openInputStream(uri)!!.bufferedReader().use { it.readText() }
                    // JSONObject throws JSONException for text that is not a JSON object, which
                    // yields the invalid-file message. A parsed object that the importer rejects
                    // yields the failure message instead.
                    if (BackupImporter(context).importBackup(JSONObject(text))) "Backup importiert"
                    else "Import fehlgeschlagen"
                } catch (e: JSONException) {
                    "Die Datei ist kein gültiges Backup."
                }
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Import / Export", style = MaterialTheme.typography.titleLarge)
        Text("Profile, Laborwerte, Medikamente und Ereignisse als Datei sichern oder wiederherstellen.")
        Button(
            onClick = {
                scope.launch {
                    // The Result is folded into text: success shows the absolute path of the
                    // written file, and failure shows the exception's message.
                    message = backupManager.createBackup().fold(
                        onSuccess = { "Backup gespeichert: ${it.absolutePath}" },
                        onFailure = { "Backup fehlgeschlagen: ${it.message}" }
                    )
                }
            },
            modifier = Modifier.fillMaxWidth(),
            content = CreateBackupText.createBackupText
        )
        OutlinedButton(
            onClick = {
                val file = backupManager.getLatestBackup()
                if (file == null) {
                    message = "Noch kein Backup vorhanden."
                } else {
                    // The authority is the package name plus .fileprovider and must match the
                    // FileProvider declared for the app, or getUriForFile throws.
                    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                    // The read-grant flag lets the app chosen in the chooser open the content URI.
                    val send = Intent(Intent.ACTION_SEND)
                        .setType("application/json")
                        .putExtra(Intent.EXTRA_STREAM, uri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // NEW_TASK permits starting the chooser even when the context is not an
                    // Activity.
                    context.startActivity(Intent.createChooser(send, "Backup teilen").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            },
            modifier = Modifier.fillMaxWidth(),
            content = ShareBackupText.shareBackupText
        )
        OutlinedButton(
            onClick = { importLauncher.launch(arrayOf("application/json", "text/plain", "*/*")) },
            modifier = Modifier.fillMaxWidth(),
            content = ImportBackupText.importBackupText
        )
        message?.let { Text(it) }
    }
}
