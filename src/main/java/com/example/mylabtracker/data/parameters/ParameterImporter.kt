/*
 * Reads the bundled parameter catalogue from the app's assets. It either reports the catalogue's
 * version, or turns every entry into a LabParameter row and hands the whole list to the DAO in one
 * call. Both paths parse the full file and turn any failure into null or a failed Result.
 */
package com.example.mylabtracker.data.parameters

import android.content.Context
import kotlinx.serialization.json.Json

/**
 * Fills lab_parameters from the bundled catalogue assets/lab_parameters.json (shape: ParameterDatabase).
 */
object ParameterImporter {
    private const val ASSET_NAME = "lab_parameters.json"

    /**
     * Unknown keys in the asset are skipped instead of failing the parse.
     */
    private val json = Json { ignoreUnknownKeys = true }

    private fun readCatalogue(context: Context): ParameterDatabase =
        json.decodeFromString(context.assets.open(ASSET_NAME).bufferedReader().use { it.readText() })

    /** The catalogue's version, or null when the asset is missing or unreadable. */
    fun getAssetVersion(context: Context): String? =
        runCatching { readCatalogue(context).version }.getOrNull()

    /** Inserts (replacing by code) every parameter of the catalogue; the result holds their count. */
    suspend fun importFromAssets(context: Context, dao: LabParameterDao): Result<Int> = runCatching {
        val parameters = readCatalogue(context).parameters.map {
            LabParameter(it.code, it.name_de, it.category, it.unit, it.specimen, it.reference_ranges, it.notes)
        }
        dao.insertParameters(parameters)
        parameters.size
    }
}
