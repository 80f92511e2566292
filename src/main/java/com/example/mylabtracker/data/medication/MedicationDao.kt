/*
 * Room data access for medications, with live per-profile Flows of all entries or only active
 * ones, newest start first, plus lookup by id and writes.
 */
package com.example.mylabtracker.data.medication

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface MedicationDao {
    @Query("SELECT * FROM medications WHERE profile_id = :profileId ORDER BY startDate DESC")
    fun getAllForProfile(profileId: String): Flow<List<Medication>>

    /**
     * A medication is active when endDate is null or on or after date('now'), SQLite's current UTC
     * date, so a course ending today still shows.
     */
    @Query("SELECT * FROM medications WHERE profile_id = :profileId AND (endDate IS NULL OR endDate >= date('now')) ORDER BY startDate DESC")
    fun getActiveForProfile(profileId: String): Flow<List<Medication>>

    @Query("SELECT * FROM medications WHERE id = :id")
    suspend fun getById(id: Long): Medication?

    @Insert
    suspend fun insert(medication: Medication): Long

    @Update
    suspend fun update(medication: Medication)

    @Delete
    suspend fun delete(medication: Medication)

    @Query("DELETE FROM medications WHERE profile_id = :profileId")
    suspend fun deleteAllForProfile(profileId: String)
}
