package com.example.mylabtracker.ui.values

/**
 * Internal to the module; every field holds display strings, not parsed numbers or dates.
 */
internal data class DummyRow(
    val name: String,
    val reference: String,
    val values: List<String>,
    val dates: List<String>
)
