/*
 * Stand-in for ML Kit's InputImage (ML Kit's recognizer is native device code that cannot run off
 * a device): the image a recognizer reads, copied to a file.
 */
package com.google.mlkit.vision.common

import android.content.Context
import android.net.Uri
import java.io.File

class InputImage private constructor(val file: File) {
    companion object {
        /** Copies the image behind [uri] into the cache, where the recognizer reads it. */
        @JvmStatic
        fun fromFilePath(context: Context, uri: Uri): InputImage {
            val file = File.createTempFile("ocr", ".img", context.cacheDir)
            // Bytes are copied unread; ML Kit's fromFilePath decodes them into a bitmap.
            context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            return InputImage(file)
        }
    }
}
