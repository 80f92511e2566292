/*
 * Immutable entry draft whose value is a parsed Double, unlike SaveValueAction's text fields.
 */
package com.example.mylabtracker.ui.values

import java.time.LocalDate

data class LaborValueDraft(
    val parameter: String,
    val value: Double,
    val unit: String,
    val date: LocalDate
)
