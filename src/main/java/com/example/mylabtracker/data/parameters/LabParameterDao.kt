/*
 * Room queries over lab_parameters: reads sorted by name_de, either as a Flow that re-emits on
 * table changes or once, plus search, count and bulk upsert.
 */
package com.example.mylabtracker.data.parameters

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface LabParameterDao {
    @Query("SELECT * FROM lab_parameters ORDER BY name_de ASC")
    fun getAllParameters(): Flow<List<LabParameter>>

    /**
     * The query is wrapped in % on both sides, so "GG" matches code GGT anywhere in the string; a
     * % or _ typed by the user also acts as a wildcard.
     */
    @Query("SELECT * FROM lab_parameters WHERE name_de LIKE '%' || :query || '%' OR code LIKE '%' || :query || '%' ORDER BY name_de ASC")
    suspend fun searchParameters(query: String): List<LabParameter>

    @Query("SELECT COUNT(*) FROM lab_parameters")
    suspend fun getParameterCount(): Int

    /**
     * REPLACE overwrites any row whose code already exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertParameters(parameters: List<LabParameter>)

    @Query("SELECT * FROM lab_parameters ORDER BY name_de ASC")
    suspend fun getAllParametersOnce(): List<LabParameter>
}
