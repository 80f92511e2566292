package com.example.mylabtracker.data.referenceranges

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.example.mylabtracker.ui.profile.Gender

/**
 * Each instance gets a fresh random UUID unless one is given; ReferenceRangeManager.saveCustomRange
 * reuses the stored range's id, so saving the same profile, parameter and gender twice replaces it.
 */
@Entity(tableName = "reference_range")
data class ReferenceRange(
    @PrimaryKey
    val id: String = java.util.UUID.randomUUID().toString(),

    val profileId: String,          // Welche Person
    val parameterName: String,      // z.B. "Hämoglobin"
    val gender: Gender,             // MALE / FEMALE
    val minAge: Int? = null,        // optional: Alterstyp
    val maxAge: Int? = null,        // z.B. 18 – 65 Jahre
    val rangeText: String,          // z.B. "> 50 ng/ml" oder "0.3 – 1.5 mg/dl"
    val unit: String = "",          // Einheit, z.B. mg/dl
    val isCustom: Boolean = true    // true = vom Nutzer editierbar
)
