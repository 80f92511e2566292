/*
 * Holds one lab value awaiting import, with its value stored as text.
 */
package com.example.mylabtracker.importflow

data class ImportCandidate(
    val id: String,
    val name: String,
    val value: String,
    val unit: String? = null,
    val reference: String? = null
)
