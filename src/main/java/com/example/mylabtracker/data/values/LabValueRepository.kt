/*
 * Declares access to lab values by profile: reads come back as a Flow, and insert, update and
 * delete suspend.
 */
package com.example.mylabtracker.data.values

import kotlinx.coroutines.flow.Flow

/**
 * Repository interface for LabValue data.
 */
interface LabValueRepository {
    fun valuesForProfile(profileId: String): Flow<List<LabValue>>
    suspend fun insert(labValue: LabValue)
    suspend fun update(labValue: LabValue)
    suspend fun delete(labValue: LabValue)
}
