package com.example.mylabtracker.scan.service

import android.content.Context
import android.net.Uri
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class OcrTextExtractor {

    fun extract(context: Context, uri: Uri): String {
        val image = InputImage.fromFilePath(context, uri)
        val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

        var resultText = ""
        val latch = CountDownLatch(1)

        recognizer.process(image)
            .addOnSuccessListener { visionText ->
                resultText = visionText.text ?: ""
                latch.countDown()
            }
            .addOnFailureListener {
                resultText = ""
                latch.countDown()
            }

        latch.await(5, TimeUnit.SECONDS)
        return resultText
    }
}
