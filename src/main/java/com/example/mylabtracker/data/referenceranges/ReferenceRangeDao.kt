/*
 * Room queries for the reference_range table, each scoped by profileId. Reads are either a single
 * suspend lookup or a Flow that Room re-emits when the table changes, and insert overwrites any
 * row with the same id.
 */
package com.example.mylabtracker.data.referenceranges

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.mylabtracker.ui.profile.Gender
import kotlinx.coroutines.flow.Flow

@Dao
interface ReferenceRangeDao {

    // --- Abfragen ---
    @Query("""
        SELECT * FROM reference_range 
        WHERE profileId = :profileId 
        AND parameterName = :parameterName 
        AND gender = :gender 
        LIMIT 1
    """)
    /**
     * Only id is unique, so several rows can match; without ORDER BY, LIMIT 1 returns any one of
     * them, or null if none match.
     */
    suspend fun getRangeFor(
        profileId: String,
        parameterName: String,
        gender: Gender
    ): ReferenceRange?

    @Query("SELECT * FROM reference_range WHERE profileId = :profileId")
    fun getAllForProfile(profileId: String): Flow<List<ReferenceRange>>

    // --- Einfügen / Updaten ---
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(range: ReferenceRange)

    // --- Löschen ---
    @Delete
    suspend fun delete(range: ReferenceRange)

    @Query("DELETE FROM reference_range WHERE profileId = :profileId")
    suspend fun deleteAllForProfile(profileId: String)
}
