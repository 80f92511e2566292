package com.example.mylabtracker.data.parameters

import kotlinx.serialization.Serializable

/**
 * Top-level shape of a serialized parameter list; private, so file-local.
 */
@Serializable
private data class ParameterDatabase(
    val version: String,
    val locale: String,
    val disclaimer: String,
    val parameters: List<ParameterJson>
)
