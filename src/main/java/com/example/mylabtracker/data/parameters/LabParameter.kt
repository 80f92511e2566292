/*
 * Room row for one lab parameter, keyed by code, plus a lookup returning the first reference range
 * whose isApplicable accepts the given sex and age, else null.
 */
package com.example.mylabtracker.data.parameters

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "lab_parameters")
data class LabParameter(
    @PrimaryKey val code: String,
    val name_de: String,
    val category: String,
    val unit: String,
    val specimen: String = "",
    val reference_ranges: List<ReferenceRange> = emptyList(),
    val notes: String = ""
)

fun LabParameter.getApplicableRange(sex: String, ageYears: Int): ReferenceRange? {
    return reference_ranges.find { it.isApplicable(sex, ageYears) }
}
