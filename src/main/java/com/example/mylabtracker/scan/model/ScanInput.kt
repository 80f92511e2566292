/*
 * Pairs text that has already been extracted with its source. extractText returns that stored
 * text.
 */
package com.example.mylabtracker.scan.model

data class ScanInput(
    val text: String,
    val source: ScanSource
) {
    fun extractText(): String {
        return text
    }
}
