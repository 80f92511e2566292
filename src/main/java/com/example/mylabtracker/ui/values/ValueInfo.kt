/*
 * Holds the explanatory text shown for one lab parameter, looked up by its key.
 */
package com.example.mylabtracker.ui.values

data class ValueInfo(
    val key: String,                 // "CRP", "Hämoglobin", ...
    val title: String,               // Anzeige-Name
    val shortDescription: String,    // 1 Satz
    val interpretation: Interpretation,
    val possibleCauses: List<String>,
    val importantNote: String
)
