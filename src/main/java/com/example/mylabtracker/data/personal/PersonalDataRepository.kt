package com.example.mylabtracker.data.personal

/**
 * Repository-Schnittstelle für Stammdaten.
 */
interface PersonalDataRepository {
    /**
     * Lädt Stammdaten (kann null liefern, falls nicht gesetzt)
     */
    fun load(): PersonalData?

    /**
     * Speichert Stammdaten (verschlüsselt)
     */
    fun save(data: PersonalData)

    /**
     * Prüft, ob Pflichtfelder vollständig ausgefüllt sind.
     */
    fun isComplete(): Boolean
}
