/*
 * Runs ML Kit Latin text recognition on the image at a URI and rebuilds visual rows of text from
 * word boxes. extractText suspends until recognition finishes, logs up to 20 rows, and returns the
 * rows joined by newlines. buildVisualLines sorts all words by vertical center and groups nearby
 * ones into rows.
 */
package com.example.mylabtracker.ui.scan

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.util.Log
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.abs
import kotlin.math.max
import kotlinx.coroutines.suspendCancellableCoroutine

class ImageTextExtractor(private val context: Context) {

    /**
     * Each token keeps one recognized element's text and its bounding box.
     */
    private data class Token(val text: String, val box: Rect) {
        val x: Int get() = box.left
        val yCenter: Int get() = (box.top + box.bottom) / 2
        val h: Int get() = box.height()
    }

    suspend fun extractText(uri: Uri): String {
        val image = InputImage.fromFilePath(context, uri)
        val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

        // The recognizer is closed after each call, so its model resources are released.
        val visionText: Text = recognizer.use {
            // Suspends until a listener resumes; on failure, the recognizer's exception is thrown
            // from extractText.
            suspendCancellableCoroutine { cont ->
                recognizer.process(image)
                    .addOnSuccessListener { cont.resume(it) }
                    .addOnFailureListener { cont.resumeWithException(it) }
            }
        }

        val rows = buildVisualLines(visionText)

        // Debug: wie viele Zeilen?
        Log.e("OCR_LINES", "Rekonstruierte Zeilen: ${rows.size}")
        rows.take(20).forEachIndexed { i, r -> Log.e("OCR_LINES", "L$i: $r") }

        return rows.joinToString("\n")
    }

    private fun buildVisualLines(visionText: Text): List<String> {
        // Token sammeln (Element-BoundingBoxes; Elemente ohne BBox werden übersprungen)
        val tokens = buildList {
            for (block in visionText.textBlocks) {
                for (line in block.lines) {
                    for (el in line.elements) {
                        val bb = el.boundingBox ?: continue
                        val t = el.text.orEmpty().trim()
                        if (t.isNotBlank()) add(Token(t, bb))
                    }
                }
            }
        }

        if (tokens.isEmpty()) return emptyList()

        // Sorting by center first keeps each row a contiguous run of this list.
        val sorted = tokens.sortedWith(compareBy<Token> { it.yCenter }.thenBy { it.x })

        val rows = mutableListOf<MutableList<Token>>()
        for (t in sorted) {
            // The tolerance grows with word height but is at least 8 pixels. For example, a
            // 20-pixel word gives 12 and a 10-pixel word gives 8.
            val tolerance = max(8, (t.h * 0.6).toInt()) // je nach Fontgröße

            val lastRow = rows.lastOrNull()
            if (lastRow == null) {
                rows.add(mutableListOf(t))
                continue
            }

            // Compares with the last token added, not the first, so a slightly slanted line can
            // drift and still stay one row.
            val rowY = lastRow.last().yCenter // stabil bleiben
            if (abs(t.yCenter - rowY) <= tolerance) {
                lastRow.add(t)
            } else {
                rows.add(mutableListOf(t))
            }
        }

        return rows.map { row ->
            row.sortBy { it.x }
            row.joinToString(" ") { it.text }
                .replace(Regex("\\s+"), " ")
                .trim()
        }.filter { it.isNotBlank() }
    }
}
