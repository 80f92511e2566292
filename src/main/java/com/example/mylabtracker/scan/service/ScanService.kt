/*
 * Connects input and parser: the input supplies its own text, the parser turns it into values, and
 * the raw text and the values are returned together with the input's source.
 */
package com.example.mylabtracker.scan.service

import com.example.mylabtracker.scan.model.ScanInput
import com.example.mylabtracker.scan.model.ScanResult
import com.example.mylabtracker.scan.parser.LabReportParser

class ScanService(
    private val parser: LabReportParser = LabReportParser()
) {

    fun scan(input: ScanInput): ScanResult {
        val extractedText = input.extractText()
        val parsedValues = parser.parse(extractedText)

        return ScanResult(
            source = input.source,
            rawText = extractedText,
            values = parsedValues
        )
    }
}
