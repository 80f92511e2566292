/*
 * Stand-ins for ML Kit's text recognition (native device code that cannot run off a device): the
 * recognizer hands the image to Debian's tesseract-ocr with its German data and builds ML Kit's
 * result shape (blocks, lines, elements with bounding boxes) from tesseract's word boxes.
 */
package com.google.mlkit.vision.text

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.Closeable
import java.util.concurrent.Executors

/**
 * These carry only text and bounding box; ML Kit's classes also expose corner points and
 * recognized language.
 */
class Text(val text: String, val textBlocks: List<TextBlock>) {
    class TextBlock(val text: String, val boundingBox: Rect?, val lines: List<Line>)
    class Line(val text: String, val boundingBox: Rect?, val elements: List<Element>)
    class Element(val text: String, val boundingBox: Rect?)
}

object TextRecognition {
    @JvmStatic
    fun getClient(options: TextRecognizerOptions): TextRecognizer = TextRecognizer(options)
}

class TextRecognizer internal constructor(private val options: TextRecognizerOptions) : Closeable {
    /** Recognizes the image's text in the background; the Task fails when tesseract does. */
    fun process(image: InputImage): Task<Text> = Tasks.call(executor) { recognize(image) }

    private fun recognize(image: InputImage): Text {
        // Needs a tesseract executable on the PATH, whereas ML Kit runs its model on the device.
        val process = ProcessBuilder("tesseract", image.file.absolutePath, "stdout", "-l", options.language, "tsv")
            .redirectError(ProcessBuilder.Redirect.DISCARD)
            .start()
        val tsv = process.inputStream.bufferedReader().readLines()
        check(process.waitFor() == 0) { "tesseract failed" }
        // Columns: level page block par line word left top width height conf text; level 5 = word
        val words = tsv.drop(1).map { it.split('\t') }.filter { it.size >= 12 && it[0] == "5" && it[11].isNotBlank() }
        val blocks = words.groupBy { it[2] }.values.map { blockWords ->
            val lines = blockWords.groupBy { it[3] to it[4] }.values.map { lineWords ->
                val elements = lineWords.map { w ->
                    val (l, t, wd, h) = w.subList(6, 10).map(String::toInt)
                    Text.Element(w[11], Rect(l, t, l + wd, t + h))
                }
                Text.Line(elements.joinToString(" ") { it.text }, union(elements.map { it.boundingBox!! }), elements)
            }
            Text.TextBlock(lines.joinToString("\n") { it.text }, union(lines.map { it.boundingBox!! }), lines)
        }
        return Text(blocks.joinToString("\n") { it.text }, blocks)
    }

    /** Each call runs its own tesseract process, so there is nothing to release. */
    override fun close() {}

    private fun union(boxes: List<Rect>) = Rect(boxes[0]).apply { boxes.forEach { union(it) } }

    private companion object {
        val executor = Executors.newSingleThreadExecutor()
    }
}
