package com.example.mylabtracker.ui.values

/**
 * File-private; every field holds display strings, not parsed numbers or dates.
 */
private data class DummyRow(
    val name: String,
    val reference: String,
    val values: List<String>,
    val dates: List<String>
)
