package com.example.mylabtracker.data.values

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * SQLite ignores case in table names, so labvalue hits the same table. Dates are epoch days, so
 * ORDER BY date sorts by time. deleteAllForImport clears every profile.
 */
@Dao
interface LabValueDao {

    // Gibt alle Werte für ein spezifisches Profil als Stream zurück
    @Query("SELECT * FROM LabValue WHERE profileId = :profileId ORDER BY date DESC")
    fun getForProfile(profileId: String): Flow<List<LabValue>>

    // Gibt alle Werte einer bestimmten Parameter-Art für ein Profil zurück (für Trend-Grafiken)
    @Query("SELECT * FROM LabValue WHERE profileId = :profileId AND name = :parameterName ORDER BY date ASC")
    suspend fun getValuesByParameter(profileId: String, parameterName: String): List<LabValue>

    @Query("SELECT * FROM LabValue WHERE id = :id")
    suspend fun getLabValueById(id: Long): LabValue?

    // Fügt einen neuen Lab Wert ein
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(labValue: LabValue)

    // Aktualisiert ein bestehendes Objekt
    @Update
    suspend fun update(labValue: LabValue)

    // Löscht ein Objekt
    @Delete
    suspend fun delete(labValue: LabValue)

    // Löscht ALLE LabValues (für Backup Import Reset)
    @Query("DELETE FROM labvalue")
    suspend fun deleteAllForImport()
}
