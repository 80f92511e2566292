/*
 * Room row for one medication a profile takes, running from startDate to an optional endDate.
 */
package com.example.mylabtracker.data.medication

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.LocalDate

/**
 * An id of 0 makes Room generate the key on insert.
 */
@Entity(tableName = "medications")
data class Medication(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "profile_id") val profileId: String,
    val name: String,
    val dosage: String,
    val unit: String,
    val startDate: LocalDate,
    val endDate: LocalDate?,
    val notes: String?
)
