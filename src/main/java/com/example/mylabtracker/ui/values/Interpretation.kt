/*
 * Holds three texts for normal, mildly and strongly deviating results.
 */
package com.example.mylabtracker.ui.values

data class Interpretation(
    val normalRange: String,
    val mildElevation: String,
    val highElevation: String
)
