/*
 * Where scanned text came from: PDF extraction or OCR.
 */
package com.example.mylabtracker.scan.model

enum class ScanSource {
    PDF,
    OCR
}
