/*
 * Offers three ways to get the text of a lab report and hands that text on to the import screen.
 * Camera, image picker and PDF picker each end in the local read function. That function runs an
 * extraction in the screen's coroutine scope, shows a spinner meanwhile, and turns blank text or
 * any exception into an on-screen message.
 */
package com.example.mylabtracker.ui.scan

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.navigation.NavHostController
import com.example.mylabtracker.navigation.Route
import com.example.mylabtracker.scan.input.PdfScanRequest
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reads a lab report: a photo (camera or picked image) through OCR, or a PDF through its text.
 * The text goes to the value import as "scan_text" in this entry's saved state.
 */
@Composable
fun ScanScreen(navController: NavHostController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var message by remember { mutableStateOf<String?>(null) }
    var isReading by remember { mutableStateOf(false) }
    // One fixed cache file is used for every photo, so each new shot overwrites the last; mkdirs
    // creates the scans folder before the camera writes to it. getUriForFile throws unless a
    // FileProvider is registered under this authority with a path covering that file.
    val photoUri = remember {
        val file = File(context.cacheDir, "scans/photo.jpg").apply { parentFile?.mkdirs() }
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    }

    fun read(extract: suspend () -> String) {
        scope.launch {
            isReading = true
            message = null
            // runCatching catches every exception from extract, so a failure ends as a message
            // instead of crashing the screen.
            val text = runCatching { extract() }
            isReading = false
            text.onSuccess {
                if (it.isBlank()) {
                    message = "Kein Text gefunden."
                } else {
                    // The text is stored before navigating, because afterwards
                    // currentBackStackEntry would be the import entry rather than this one.
                    navController.currentBackStackEntry?.savedStateHandle?.set("scan_text", it)
                    navController.navigate(Route.ValueImport.route)
                }
            }.onFailure { message = "Der Bericht konnte nicht gelesen werden: ${it.message}" }
        }
    }

    // A new extractor is created for each image read.
    fun readImage(uri: Uri) = read { ImageTextExtractor(context).extractText(uri) }

    // TakePicture reports false when no photo was saved, for example after cancelling, and then
    // nothing is read.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        if (saved) readImage(photoUri)
    }
    // GetContent gives null when the user backs out, so nothing runs.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let(::readImage)
    }
    val pdfPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) read {
            // The stream is read on the IO dispatcher. If openInputStream returns null, the !!
            // throws, and read shows that as a failure message.
            withContext(Dispatchers.IO) { PdfScanRequest(context.contentResolver.openInputStream(uri)!!).extractText() }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Laborbericht scannen", style = MaterialTheme.typography.titleLarge)
        Button(onClick = { camera.launch(photoUri) }, modifier = Modifier.fillMaxWidth()) { Text("Foto aufnehmen") }
        OutlinedButton(onClick = { imagePicker.launch("image/*") }, modifier = Modifier.fillMaxWidth()) { Text("Bild auswählen") }
        OutlinedButton(onClick = { pdfPicker.launch("application/pdf") }, modifier = Modifier.fillMaxWidth()) { Text("PDF auswählen") }
        if (isReading) CircularProgressIndicator()
        // The no-text note and failures both use the error colour, and message is cleared at the
        // start of each read.
        message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}
