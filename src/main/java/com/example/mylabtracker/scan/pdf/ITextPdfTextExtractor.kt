/*
 * Reads all text from a PDF stream with iText, page by page in order, joins the non-blank pages
 * with newlines and trims the result; use closes the stream even when reading fails.
 */
package com.example.mylabtracker.scan.pdf

import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfReader
import com.itextpdf.kernel.pdf.canvas.parser.PdfTextExtractor
import com.itextpdf.kernel.pdf.canvas.parser.listener.SimpleTextExtractionStrategy
import java.io.InputStream

object ITextPdfTextExtractor {
    fun extract(inputStream: InputStream): String {
        return inputStream.use { stream ->
            val reader = PdfReader(stream)
            val pdfDocument = PdfDocument(reader)

            val buffer = StringBuilder()

            // iText page numbers start at 1, so the range runs 1..numberOfPages; an empty document
            // yields an empty string.
            for (pageIndex in 1..pdfDocument.numberOfPages) {
                val page = pdfDocument.getPage(pageIndex)
                val pageText = PdfTextExtractor.getTextFromPage(page, SimpleTextExtractionStrategy())!!

                if (pageText.isNotBlank()) {
                    buffer.appendLine(pageText.trim())
                }
            }

            pdfDocument.close()
            buffer.toString().trim()
        }
    }
}
