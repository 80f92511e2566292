/*
 * One named numeric lab value with an optional unit and reference, plus the line it came from.
 */
package com.example.mylabtracker.scan.model

data class ParsedLabValue(
    val name: String,
    val value: Double,
    val unit: String?,
    val reference: String?,
    val rawLine: String
)
