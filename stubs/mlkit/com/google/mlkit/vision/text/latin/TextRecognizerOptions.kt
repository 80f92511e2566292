/* Stand-in for ML Kit's Latin-script recognizer options: German and English tesseract data. */
package com.google.mlkit.vision.text.latin

class TextRecognizerOptions private constructor(internal val language: String) {
    companion object {
        @JvmField
        val DEFAULT_OPTIONS = TextRecognizerOptions("deu+eng")
    }
}
