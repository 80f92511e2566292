package com.example.mylabtracker.data.parameters

import kotlinx.serialization.Serializable

/**
 * Top-level shape of the parameter asset (assets/lab_parameters.json), read by ParameterImporter.
 */
@Serializable
internal data class ParameterDatabase(
    val version: String,
    val locale: String,
    val disclaimer: String,
    val parameters: List<ParameterJson>
)
