package com.example.mylabtracker.importflow

import android.util.Log
import java.util.Locale
import java.util.UUID

/**
 * • Name aus Referenzliste
 * • Messwert = Zahl direkt vor einer Einheit, sonst LETZTER numerischer Token im Line
 * • Einheit:
 *     1) explizit im Text erkannt ODER
 *     2) Default = erste Referenzeinheit
 */
class ScanTextParserV11(
    referenceCatalog: List<ScanTextImportService.ReferenceItem>
) {

    /**
     * Aliases and lines pass through the same normalize, so they compare as equal text; if two
     * items share a normalized alias, the later item keeps it.
     */
    private val aliasIndex: Map<String, ScanTextImportService.ReferenceItem> =
        referenceCatalog.flatMap { item ->
            item.aliases.map { alias -> normalize(alias) to item }
        }.toMap()

    fun parse(rawText: String): List<ImportCandidate> {
        val start = System.currentTimeMillis()

        if (rawText.isBlank()) return emptyList()

        val results = mutableListOf<ImportCandidate>()

        rawText.lines()
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .forEach { line ->
                parseLine(line)?.let { results += it }
            }

        Log.e(TAG, "PARSE DONE → ${results.size} Kandidaten in ${System.currentTimeMillis() - start} ms")
        return results
    }

    // ======================================================
    // LINE PARSING
    // ======================================================

    private fun parseLine(line: String): ImportCandidate? {

        val normalizedLine = normalize(line)

        // 1) INDIKATOR ERKENNEN
        val alias = aliasIndex.entries.filter {
            // Substring match on normalized text, so an alias also matches inside a longer word;
            // among several matches, the longest alias wins, so "HDL-Cholesterin" is not "Cholesterin".
            normalizedLine.contains(it.key)
        }.maxByOrNull { it.key.length } ?: return null

        val ref = alias.value

        // 2) TOKENS
        val tokens = line
            .replace(",", ".")
            .split(Regex("\\s+"))
            .filter { it.isNotBlank() }

        // A line needs at least three tokens, so "Hb 13,5" is rejected.
        if (tokens.size < 3) return null

        // 3) MESSWERT = ZAHL VOR EINER EINHEIT, SONST LETZTER NUMERISCHER TOKEN
        // In "Glukose 98 mg/dl 70 100" the range after the unit is not the value.
        val value = tokens.zipWithNext().firstOrNull { (t, next) -> t.toDoubleOrNull() != null && isUnitToken(next) }?.first
            ?: tokens.lastOrNull { it.toDoubleOrNull() != null } ?: return null
        val valueIndex = tokens.lastIndexOf(value)

        // 4) EINHEIT (optional)
        val explicitUnit =
            tokens.getOrNull(valueIndex - 1)?.takeIf { isUnitToken(it) }

        // Only the token directly before the value counts as a unit: in "Hb g/dl 13,5" the unit is
        // g/dl, but in "Hb 13,5 g/dl" the first reference unit is used. A line with no unit found
        // is dropped.
        val unit = explicitUnit ?: ref.units.firstOrNull() ?: return null

        return ImportCandidate(
            id = UUID.randomUUID().toString(),
            name = ref.canonicalName,
            value = value,
            unit = unit,
            reference = null
        )
    }

    // ======================================================
    // HELFER
    // ======================================================

    private fun isUnitToken(token: String): Boolean {
        val t = token.lowercase(Locale.ROOT)
        return t in setOf(
            "tsd/µl", "tsd/ul",
            "mio/µl", "mio/ul",
            "g/dl", "mg/dl", "mg/l",
            "mmol/l", "mmol/1", "mmol/mol",
            "u/l", "iu/ml", "µiu/ml",
            "%", "fl", "pg", "ml/min"
        ) || t.contains("/")
    }

    /**
     * Umlauts, ß and µ are transliterated before the character filter, which would otherwise strip
     * them.
     */
    private fun normalize(s: String): String =
        s.lowercase(Locale.ROOT)
            .replace("ä", "ae")
            .replace("ö", "oe")
            .replace("ü", "ue")
            .replace("ß", "ss")
            .replace("µ", "u")
            .replace(Regex("[^a-z0-9\\s/]"), "")
            .replace(Regex("\\s+"), " ")
            .trim()

    companion object {
        private const val TAG = "ScanParser_V11"
    }
}
