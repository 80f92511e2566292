/*
 * Searches and seeds lab parameters through the DAO of LabValueDatabase. Search passes non-blank
 * text straight to the DAO's substring query. Seeding builds a fixed list in memory and hands it
 * to the replacing bulk insert in one call. Both methods suspend, so they must be called from a
 * coroutine.
 */
package com.example.mylabtracker.data.parameters

import android.content.Context

import com.example.mylabtracker.data.values.LabValueDatabase

class LabParameterRepository(context: Context) {
    /**
     * The DAO is fetched once, at construction; the context is used only here and is not kept as a
     * field.
     */
    private val dao = LabValueDatabase.getDatabase(context).labParameterDao()

    suspend fun searchParameters(query: String): List<LabParameter> {
        // Without this guard, "" would become LIKE '%%' and return every row. Text is not trimmed,
        // so " GGT" with a leading space does not match code GGT.
        if (query.isBlank()) return emptyList()
        return dao.searchParameters(query)
    }

    /**
     * Seeds thirteen built-in parameters. Because the insert replaces on conflict, calling this
     * again resets these codes to the values below and leaves other rows untouched.
     */
    suspend fun insertDefaultParameters() {
        // Codes are the primary keys that REPLACE matches on, and specimen and notes keep their
        // constructor defaults. Entries with sex-specific ranges list "male" before "female", and
        // single-range entries use "all". Because getApplicableRange takes the first entry that
        // isApplicable accepts, list order decides which range wins if two entries could both
        // apply.
        val defaultParams = listOf(
            LabParameter(
                code = "GGT",
                name_de = "Gamma-GT",
                category = "Leberwerte",
                unit = "U/l",
                reference_ranges = listOf(
                    ReferenceRange("male", null, null, null, 60.0),
                    ReferenceRange("female", null, null, null, 40.0)
                )
            ),
            LabParameter(
                code = "GOT",
                name_de = "GOT (ASAT)",
                category = "Leberwerte",
                unit = "U/l",
                reference_ranges = listOf(
                    ReferenceRange("male", null, null, null, 50.0),
                    ReferenceRange("female", null, null, null, 35.0)
                )
            ),
            LabParameter(
                code = "GPT",
                name_de = "GPT (ALAT)",
                category = "Leberwerte",
                unit = "U/l",
                reference_ranges = listOf(
                    ReferenceRange("male", null, null, null, 50.0),
                    ReferenceRange("female", null, null, null, 35.0)
                )
            ),
            LabParameter(
                code = "ALP",
                name_de = "Alkalische Phosphatase",
                category = "Leberwerte",
                unit = "U/l",
                reference_ranges = listOf(ReferenceRange("all", null, null, 40.0, 130.0))
            ),
            LabParameter(
                code = "CHOL",
                name_de = "Cholesterin gesamt",
                category = "Lipide",
                unit = "mg/dl",
                reference_ranges = listOf(ReferenceRange("all", null, null, null, 200.0))
            ),
            LabParameter(
                code = "GFR",
                name_de = "GFR nach CKD-EPI",
                category = "Niere",
                unit = "ml/min",
                reference_ranges = listOf(ReferenceRange("all", null, null, 90.0, null))
            ),
            LabParameter(
                code = "GLU",
                name_de = "Glukose",
                category = "Stoffwechsel",
                unit = "mg/dl",
                reference_ranges = listOf(ReferenceRange("all", null, null, 70.0, 100.0))
            ),
            // Proteine/Immunologie
            LabParameter(
                code = "A1AT",
                name_de = "Alpha-1-Antitrypsin",
                category = "Proteine",
                unit = "g/l",
                reference_ranges = listOf(ReferenceRange("all", null, null, 0.9, 2.0))
            ),
            LabParameter(
                code = "CER",
                name_de = "Coeruloplasmin",
                category = "Proteine",
                unit = "g/l",
                reference_ranges = listOf(ReferenceRange("all", null, null, 0.2, 0.6))
            ),
            LabParameter(
                code = "IGG1",
                name_de = "IgG-1",
                category = "Immunologie",
                unit = "g/l",
                reference_ranges = listOf(ReferenceRange("all", null, null, 4.0, 10.0))
            ),
            LabParameter(
                code = "IGG2",
                name_de = "IgG-2",
                category = "Immunologie",
                unit = "g/l",
                reference_ranges = listOf(ReferenceRange("all", null, null, 1.5, 6.5))
            ),
            LabParameter(
                code = "IGG3",
                name_de = "IgG-3",
                category = "Immunologie",
                unit = "g/l",
                reference_ranges = listOf(ReferenceRange("all", null, null, 0.2, 1.1))
            ),
            LabParameter(
                code = "IGG4",
                name_de = "IgG-4",
                category = "Immunologie",
                unit = "g/l",
                reference_ranges = listOf(ReferenceRange("all", null, null, 0.08, 1.4))
            )
        )

        // All thirteen rows go to the DAO in one call. Afterwards, getParameterCount counts each
        // of them once, however many times this has run, plus any other codes already stored.
        dao.insertParameters(defaultParams)
    }
}
