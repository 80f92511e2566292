/*
 * Returns the given text unchanged as the OCR result, without reading any image.
 */
package com.example.mylabtracker.scan.input

class OcrScanRequestStub(
    private val text: String
) : ScanRequest {

    override fun extractText(): String = text
}
