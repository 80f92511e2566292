/*
 * Defines the Room row for one medical event per profile, plus the German label and symbol used to
 * show each EventType.
 */
package com.example.mylabtracker.data.medication

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.LocalDate

/**
 * Leaving id at 0 lets Room assign a new key on insert, and profileId maps to the profile_id
 * column that the DAO filters on.
 */
@Entity(tableName = "medical_events")
data class MedicalEvent(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "profile_id") val profileId: String,
    val date: LocalDate,
    val endDate: LocalDate?,
    val type: EventType,
    val description: String,
    val notes: String?
)

/** German label shown in the UI. */
fun EventType.toDisplayString(): String = when (this) {
    EventType.DOCTOR_VISIT -> "Arztbesuch"
    EventType.ILLNESS -> "Krankheit"
    EventType.SURGERY -> "Operation"
    EventType.VACCINATION -> "Impfung"
    EventType.HOSPITAL_STAY -> "Krankenhausaufenthalt"
    EventType.OTHER -> "Sonstiges"
}

/**
 * Returns a fixed escaped symbol string per type; both mappings use an exhaustive when, so a new
 * EventType will not compile until it gets a branch.
 */
fun EventType.toEmoji(): String = when (this) {
    EventType.DOCTOR_VISIT -> "\ud83d\udc68\u200d\u2695\ufe0f"
    EventType.ILLNESS -> "\ud83e\udd12"
    EventType.SURGERY -> "\ud83c\udfe5"
    EventType.VACCINATION -> "\ud83d\udc89"
    EventType.HOSPITAL_STAY -> "\ud83c\udfe8"
    EventType.OTHER -> "\ud83d\udcdd"
}
