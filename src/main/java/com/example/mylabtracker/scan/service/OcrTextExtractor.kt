/*
 * Runs ML Kit Latin text recognition on the image at a Uri and returns its text synchronously. The
 * asynchronous task's listeners store the text or the error and release a latch, and extract
 * blocks the calling thread until then, for at most 5 seconds.
 */
package com.example.mylabtracker.scan.service

import android.content.Context
import android.net.Uri
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class OcrTextExtractor {

    fun extract(context: Context, uri: Uri): String {
        val image = InputImage.fromFilePath(context, uri)
        val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

        var resultText = ""
        var failure: Exception? = null
        val latch = CountDownLatch(1)

        recognizer.process(image)
            .addOnSuccessListener { visionText ->
                resultText = visionText.text
                latch.countDown()
            }
            .addOnFailureListener {
                failure = it
                latch.countDown()
            }

        // The recognizer is released; a failure or a timeout is thrown, not read as an empty page.
        val finished = latch.await(5, TimeUnit.SECONDS)
        recognizer.close()
        if (!finished) throw TimeoutException("Texterkennung nach 5 s abgebrochen")
        // The latch's countDown-before-await ordering makes the listener's writes to failure and
        // resultText visible here.
        failure?.let { throw it }
        return resultText
    }
}
