/*
 * Holds one lab parameter's name, category, unit, specimen and reference text.
 */
package com.example.mylabtracker.ui.referenceranges

data class ParameterInfo(
    val name: String,
    val category: String,
    val unit: String,
    val specimen: String,
    val referenceText: String
)
