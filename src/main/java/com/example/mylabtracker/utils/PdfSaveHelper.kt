/*
 * Copies an already generated PDF into a Downloads location and reports the outcome as a
 * SaveResult. savePdfToDownloads checks that the source exists, then uses MediaStore on API 29 and
 * above or the app-specific external Downloads directory below that. Any thrown error becomes a
 * failed result carrying its message. On success the MediaStore route returns the item URI and the
 * older route returns the absolute path, so a caller gets one of the two. Both routes append
 * ".pdf" when the name lacks it.
 */
package com.example.mylabtracker.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object PdfSaveHelper {

    /**
     * Failed results are built with uri and absolutePath null and errorMessage set.
     */
    data class SaveResult(
        val success: Boolean,
        val uri: Uri? = null,
        val absolutePath: String? = null,
        val errorMessage: String? = null
    )

    /**
     * Speichert eine bestehende (bereits erzeugte) PDF-Datei im Downloads-Verzeichnis.
     * Android 10+ (API 29+): MediaStore (öffentliches Downloads-Verzeichnis)
     * Android 9 und niedriger: app-spezifisches Downloads-Verzeichnis (getExternalFilesDir)
     */
    fun savePdfToDownloads(context: Context, sourceFile: File, displayFileName: String): SaveResult {
        return try {
            if (!sourceFile.exists()) {
                return SaveResult(false, null, null, "PDF-Datei nicht gefunden.")
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveViaMediaStore(context, sourceFile, displayFileName)
            } else {
                saveToExternalAppDownloads(context, sourceFile, displayFileName)
            }
        } catch (e: Throwable) {
            SaveResult(false, null, null, e.message ?: "Unbekannter Fehler")
        }
    }

    private fun saveViaMediaStore(context: Context, sourceFile: File, displayFileName: String): SaveResult {
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Downloads.DISPLAY_NAME, ensurePdfSuffix(displayFileName))
            put(MediaStore.Downloads.MIME_TYPE, "application/pdf")
            put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            // IS_PENDING 1 keeps the entry hidden from other apps while bytes are written; it is
            // cleared only after the copy succeeds.
            put(MediaStore.Downloads.IS_PENDING, 1)
        }
        val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
        val itemUri = resolver.insert(collection, values) ?: return SaveResult(false, null, null, "MediaStore Insert fehlgeschlagen.")

        val writeOk = try {
            // A null output stream is turned into an exception so it counts as a failed write.
            resolver.openOutputStream(itemUri)?.use { out ->
                FileInputStream(sourceFile).use { input ->
                    input.copyTo(out)
                }
            } ?: throw IllegalStateException("OutputStream konnte nicht ge\u00f6ffnet werden.")
            true
        } catch (e: Throwable) { false }

        if (writeOk) {
            values.clear()
            values.put(MediaStore.Downloads.IS_PENDING, 0)
            // A failure to clear the pending flag is ignored, and success is still reported with
            // the URI.
            try { resolver.update(itemUri, values, null, null) } catch (_: Throwable) {}
            return SaveResult(true, itemUri, null, null)
        } else {
            // Removes the inserted entry after a failed write so no empty or partial download
            // remains.
            try { resolver.delete(itemUri, null, null) } catch (_: Throwable) {}
            return SaveResult(false, null, null, "Schreiben fehlgeschlagen.")
        }
    }

    private fun saveToExternalAppDownloads(context: Context, sourceFile: File, displayFileName: String): SaveResult {
        val publicDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: return SaveResult(false, null, null, "Downloads-Verzeichnis nicht verf\u00fcgbar.")
        // The result of mkdirs is not checked; if the directory is still missing, opening the
        // output stream fails and the copy reports failure.
        if (!publicDir.exists()) publicDir.mkdirs()
        // An existing file with the same name is overwritten by the copy.
        val destFile = File(publicDir, ensurePdfSuffix(displayFileName))
        val ok = try {
            FileInputStream(sourceFile).use { input ->
                FileOutputStream(destFile).use { output ->
                    input.copyTo(output)
                }
            }
            true
        } catch (e: Throwable) { false }
        return if (ok) SaveResult(true, null, destFile.absolutePath, null) else SaveResult(false, null, null, "Schreiben fehlgeschlagen.")
    }

    /**
     * The check is case-insensitive, e.g. "Report.PDF" is kept as is and "Report" becomes
     * "Report.pdf".
     */
    private fun ensurePdfSuffix(name: String): String = if (name.lowercase().endsWith(".pdf")) name else "$name.pdf"
}
