/*
 * Room data access for medical_events, with a live per-profile list, lookup by id, single-row
 * writes and a bulk delete for one profile.
 */
package com.example.mylabtracker.data.medication

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface MedicalEventDao {
    /**
     * The Flow emits again whenever the table changes, with the newest date first.
     */
    @Query("SELECT * FROM medical_events WHERE profile_id = :profileId ORDER BY date DESC")
    fun getAllForProfile(profileId: String): Flow<List<MedicalEvent>>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM medical_events WHERE id = :id")
    suspend fun getById(id: Long): MedicalEvent?

    @Insert
    suspend fun insert(event: MedicalEvent): Long

    /**
     * Update and delete find the row by its primary key id.
     */
    @Update
    suspend fun update(event: MedicalEvent)

    @Delete
    suspend fun delete(event: MedicalEvent)

    @Query("DELETE FROM medical_events WHERE profile_id = :profileId")
    suspend fun deleteAllForProfile(profileId: String)
}
