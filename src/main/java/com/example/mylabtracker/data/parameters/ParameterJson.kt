/*
 * Describes one lab parameter record decoded from JSON.
 */
package com.example.mylabtracker.data.parameters

import kotlinx.serialization.Serializable

/**
 * Property names must match the JSON keys; absent optional keys take these empty defaults.
 */
@Serializable
internal data class ParameterJson(
    val code: String,
    val name_de: String,
    val category: String,
    val unit: String,
    val specimen: String = "",
    val reference_ranges: List<ReferenceRange> = emptyList(),
    val notes: String = ""
)
