/*
 * Supplies scan text by passing the held input stream to the PDF text extractor.
 */
package com.example.mylabtracker.scan.input

import com.example.mylabtracker.scan.pdf.ITextPdfTextExtractor
import java.io.InputStream

class PdfScanRequest(
    private val inputStream: InputStream
) : ScanRequest {

    override fun extractText(): String {
        return ITextPdfTextExtractor.extract(inputStream)
    }
}
