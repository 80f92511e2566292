package com.example.mylabtracker.data.values

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.LocalDate

/**
 * Table name defaults to LabValue, as the DAO queries expect; value stays text, not a number.
 */
@Entity
data class LabValue(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val profileId: String, // Gehört zum aktiven Profil
    val name: String,      // Parametername, z.B. "Hämoglobin"
    val value: String,     // Wert, z.B. "14.2"
    val unit: String?,     // Einheit, z.B. "mmol/L"
    val date: LocalDate    // Datum der Messung
)
