/*
 * Hands an existing PDF to other apps, either to view it or to share it through a chooser, by
 * turning the file into a content URI from the app's FileProvider. Both openPdf and sharePdf build
 * the URI through safeUri first. They return false instead of throwing when the file is missing,
 * the URI cannot be built or starting the activity fails. canOpenPdf only checks the file on disk.
 */
package com.example.mylabtracker.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

object PdfOpenHelper {

    /**
     * Prüfe ob eine PDF geöffnet werden kann
     */
    fun canOpenPdf(context: Context, file: File): Boolean {
        // Prüfe ob Datei existiert und eine reguläre Datei ist
        return file.exists() && file.isFile
    }

    fun openPdf(context: Context, file: File): Boolean {
        return try {
            val uri = safeUri(context, file) ?: return false
            
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/pdf")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // Starting an activity from a non-Activity context requires a new task, while an
                // Activity context lets the viewer open in the caller's task.
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            
            context.startActivity(intent)
            true
            
        } catch (e: Throwable) {
            // Any failure, including no installed app able to handle the intent, is reported as
            // false.
            false
        }
    }

    fun sharePdf(context: Context, file: File): Boolean {
        return try {
            val uri = safeUri(context, file) ?: return false
            
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "application/pdf"
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            
            val chooser = Intent.createChooser(intent, "PDF teilen")
            // The chooser is the intent actually started, so it needs its own NEW_TASK flag for
            // callers whose context is not an Activity.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
            true
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Sichere Datei-URI Erstellung mit vollständigem Error-Handling
     */
    private fun safeUri(context: Context, file: File): Uri? {
        return try {
            if (!file.exists()) return null
            
            // The authority must match the FileProvider declared for the app; otherwise
            // getUriForFile throws and null is returned.
            val authority = "${context.packageName}.fileprovider"
            FileProvider.getUriForFile(context, authority, file)
        } catch (e: Throwable) {
            null
        }
    }
}
