package com.example.mylabtracker.data.values

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.example.mylabtracker.data.medication.MedicalEvent
import com.example.mylabtracker.data.medication.MedicalEventDao
import com.example.mylabtracker.data.medication.Medication
import com.example.mylabtracker.data.medication.MedicationDao
import com.example.mylabtracker.data.parameters.LabParameter
import com.example.mylabtracker.data.parameters.LabParameterDao
import com.example.mylabtracker.data.parameters.ParameterImporter
import com.example.mylabtracker.data.parameters.ReferenceRangeConverter
import com.example.mylabtracker.data.referenceranges.ReferenceRange
import com.example.mylabtracker.data.referenceranges.ReferenceRangeDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * ⭐ DATENBANK mit automatischem Parameter-Import
 *
 * - Automatischer Import der medizinischen Parameterdatenbank im Hintergrund
 * - MIGRATION_3_4 für Datenbankschema-Update
 */
@Database(
    entities = [
        LabValue::class,
        LabParameter::class,
        Medication::class,
        MedicalEvent::class,
        // Entities für Referenzbereiche
        ReferenceRange::class
    ],
    version = 4,
    exportSchema = false
)
// Dates as ISO text (yyyy-MM-dd), which MedicationDao's comparison with date('now') needs
@TypeConverters(LocalDateConverter::class, EventTypeConverters::class, GenderConverter::class, ReferenceRangeConverter::class)
/**
 * Room version 4; opening an older on-disk version needs a matching entry in addMigrations, and
 * only 3 to 4 is registered.
 */
abstract class LabValueDatabase : RoomDatabase() {

    abstract fun labValueDao(): LabValueDao

    // Parameter- und Referenzbereichs-DAOs
    abstract fun labParameterDao(): LabParameterDao
    abstract fun referenceRangeDao(): ReferenceRangeDao

    // DAOs für Ereignisse und Medikation
    abstract fun medicalEventDao(): MedicalEventDao
    abstract fun medicationDao(): MedicationDao


    companion object {
        /**
         * Volatile makes an instance written under the lock visible to later unlocked reads in
         * getDatabase.
         */
        @Volatile
        private var INSTANCE: LabValueDatabase? = null

        private const val DB_NAME = "lab_tracker_database"

        // Scope für Datenbankoperationen
        private val applicationScope = CoroutineScope(
            SupervisorJob() + Dispatchers.IO
        )

        // SharedPreferences für Versionsverwaltung
        private const val PREFS_NAME = "lab_parameter_meta"
        /**
         * Holds the asset version of the last successful import; absent until the first one
         * succeeds.
         */
        private const val KEY_PARAM_VERSION = "lab_parameters_version"

        /**
         * ⭐ MIGRATION von Version 3 auf Version 4
         *
         * - Erweitert die Tabelle events um die Spalte endDate
         * - Legt die Tabelle lab_parameters (Laborparameter) an
         */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            // Existing events rows get NULL for endDate. The lab_parameters columns must match the
            // schema Room expects, or opening fails after migrating.
            override fun migrate(db: SupportSQLiteDatabase) {
                // events Tabelle erweitern
                db.execSQL("ALTER TABLE events ADD COLUMN endDate INTEGER")

                // lab_parameters Tabelle
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `lab_parameters` (
                        `code` TEXT NOT NULL,
                        `name_de` TEXT NOT NULL,
                        `category` TEXT NOT NULL,
                        `unit` TEXT NOT NULL,
                        `specimen` TEXT NOT NULL DEFAULT '',
                        `reference_ranges` TEXT NOT NULL DEFAULT '[]',
                        `notes` TEXT NOT NULL DEFAULT '',
                        PRIMARY KEY(`code`)
                    )
                """.trimIndent())
            }
        }

        /**
         * ⭐ getDatabase() METHODE
         *
         * Initialisiert die Datenbank UND importiert bei Bedarf automatisch
         * die Parameterdatenbank aus den Assets
         */
        fun getDatabase(context: Context): LabValueDatabase {
            // The fast path returns the cached instance without taking the lock.
            return INSTANCE ?: synchronized(this) {
                // Checked again under the lock, so a second caller does not build another database.
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    LabValueDatabase::class.java,
                    DB_NAME
                )
                    .addMigrations(MIGRATION_3_4)
                    .build()

                // Set before the import starts, so the import and later callers share one
                // instance.
                INSTANCE = instance

                // ⭐ Import der Parameter bei App-Start im Hintergrund
                applicationScope.launch {
                    // Uses the application context so the background job holds no shorter-lived
                    // context.
                    importParametersIfNeeded(context.applicationContext, instance)
                }

                instance
            }
        }

        /**
         * ⭐ Import aller Parameter bei Bedarf
         *
         * Prüft:
         * 1. Ob bereits Parameter im System vorhanden sind (count > 0)
         * 2. Ob sich die Version geändert hat (neuere Version in Assets)
         *
         * Führt Import nur bei Bedarf durch!
         */
        private suspend fun importParametersIfNeeded(
            context: Context,
            database: LabValueDatabase
        ) {
            // Any failure is only logged, so the import never crashes the app and getDatabase
            // never waits on it.
            try {
                val dao = database.labParameterDao()
                val count = dao.getParameterCount()

                val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                // Null on first run, so an import runs even if rows already exist.
                val lastVersion = prefs.getString(KEY_PARAM_VERSION, null)
                val currentVersion = ParameterImporter.getAssetVersion(context)

                // Import nur wenn:
                // - Keine Parameter vorhanden ODER
                // - Version hat sich geändert
                val needsImport = count == 0 || lastVersion != currentVersion

                if (needsImport) {
                    android.util.Log.d(
                        "LabValueDatabase",
                        "Starte Import der Laborparameter (count=$count, neu=$currentVersion, alt=$lastVersion)"
                    )

                    // Returns a Result instead of throwing; failures land in the else branch.
                    val result = ParameterImporter.importFromAssets(context, dao)

                    if (result.isSuccess) {
                        // Cannot throw here, because isSuccess was checked.
                        val importedCount = result.getOrThrow()
                        // The version is stored only after success, so a failed import is retried
                        // on the next start.
                        prefs.edit()
                            .putString(KEY_PARAM_VERSION, currentVersion)
                            .apply()

                        android.util.Log.d(
                            "LabValueDatabase",
                            "✓ $importedCount Laborparameter importiert (Version $currentVersion)"
                        )
                    } else {
                        android.util.Log.e(
                            "LabValueDatabase",
                            "❌ Fehler beim Import der Laborparameter",
                            result.exceptionOrNull()
                        )
                    }
                } else {
                    android.util.Log.d(
                        "LabValueDatabase",
                        "Laborparameter aktuell (Version $lastVersion) \u2013 kein Import nötig"
                    )
                }

            } catch (e: Exception) {
                android.util.Log.e(
                    "LabValueDatabase",
                    "❌ Unerwarteter Fehler bei der Parameter-Initialisierung",
                    e
                )
            }
        }
    }
}
