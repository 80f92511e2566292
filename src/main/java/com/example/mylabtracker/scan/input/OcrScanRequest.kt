/*
 * Supplies scan text by running the OCR extractor on the content at the given URI. It keeps the
 * application context rather than the caller's context.
 */
package com.example.mylabtracker.scan.input

import android.content.Context
import android.net.Uri
import com.example.mylabtracker.scan.service.OcrTextExtractor

class OcrScanRequest(
    context: Context,
    private val uri: Uri,
    private val extractor: OcrTextExtractor = OcrTextExtractor()
) : ScanRequest {

    private val appContext = context.applicationContext

    override fun extractText(): String {
        return extractor.extract(appContext, uri)
    }
}
