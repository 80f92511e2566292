/*
 * Returns the given text unchanged as the PDF result, without reading any file.
 */
package com.example.mylabtracker.scan.input

class PdfScanRequestStub(
    private val text: String
) : ScanRequest {

    override fun extractText(): String = text
}
