/*
 * Result of a scan: its source, the full raw text and the parsed lab values.
 */
package com.example.mylabtracker.scan.model

data class ScanResult(
    val source: ScanSource,
    val rawText: String,
    val values: List<ParsedLabValue>
)
