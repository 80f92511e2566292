/*
 * Fulfils LabValueRepository by passing every call unchanged to the constructor's LabValueDao,
 * with no caching, mapping or error handling.
 */
package com.example.mylabtracker.data.values

import kotlinx.coroutines.flow.Flow

/**
 * Repository implementation for LabValue data.
 */
class LabValueRepositoryImpl(
    private val dao: LabValueDao
) : LabValueRepository {

    /**
     * Returns the DAO's own Flow, so the DAO decides what it emits.
     */
    override fun valuesForProfile(profileId: String): Flow<List<LabValue>> {
        return dao.getForProfile(profileId)
    }

    override suspend fun insert(labValue: LabValue) {
        dao.insert(labValue)
    }

    override suspend fun update(labValue: LabValue) {
        dao.update(labValue)
    }

    override suspend fun delete(labValue: LabValue) {
        dao.delete(labValue)
    }
}
