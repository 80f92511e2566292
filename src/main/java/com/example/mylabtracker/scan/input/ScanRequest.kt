/*
 * Common contract for scan inputs: each implementation returns the scan's raw text as a single
 * string.
 */
package com.example.mylabtracker.scan.input

interface ScanRequest {
    fun extractText(): String
}
