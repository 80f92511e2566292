/*
 * Turns OCR text from a scanned lab sheet into import candidates by matching each line's start
 * against a reference catalog of parameter aliases and pulling out a unit and a measured value.
 * parse splits and filters lines, then hands each to parseLine. parseLine matches the alias on a
 * normalized copy of the line, cuts its length from the original line, tokenizes the rest and
 * chooses the value by whether a unit token is present. The catalog is the only shared state and
 * is read only.
 */
package com.example.mylabtracker.importflow

import android.util.Log
import com.example.mylabtracker.importflow.ScanTextImportService.ReferenceItem
import java.util.UUID

/**
 * ★ SCAN PARSER V10
 *
 * Strategie:
 * 1. Rohtext Zeile für Zeile
 * 2. Finde Parameter am ANFANG
 * 3. Entferne Parameter vom Anfang der Originalzeile
 * 4. Suche Einheit
 * 5. Wenn Einheit: Nimm ERSTEN Wert NACH Einheit (= Messwert)
 * 6. Wenn keine Einheit: Nimm LETZTEN plausiblen Wert
 *
 * Normalisierung wird nur für das MATCHING verwendet, nicht für das Entfernen.
 */
class ScanTextParserV10(
    private val referenceCatalog: List<ReferenceItem>
) {

    fun parse(rawText: String): List<ImportCandidate> {
        Log.e("ScanParser_V10", "═══════════════════════════════════════════════")
        Log.e("ScanParser_V10", "PARSE GESTARTET - FINAL VERSION")
        Log.e("ScanParser_V10", "═══════════════════════════════════════════════")

        // A blank text or an empty catalog ends the parse at once, before any line is examined.
        if (rawText.isBlank() || referenceCatalog.isEmpty()) {
            return emptyList()
        }

        val candidates = mutableListOf<ImportCandidate>()
        val lines = rawText.lines()
            .map { it.trim() }
            .filter { it.isNotBlank() }

        for (line in lines) {
            // Header lines, such as those starting with "seite" or "normwert", are skipped even
            // when they begin with a catalog alias.
            if (isMetaLine(line)) continue

            val candidate = parseLine(line)
            if (candidate != null) {
                candidates.add(candidate)
                Log.d("ScanParser_V10", "✓ ${candidate.name}: ${candidate.value} ${candidate.unit ?: ""}")
            }
        }

        Log.e("ScanParser_V10", "═══════════════════════════════════════════════")
        Log.e("ScanParser_V10", "PARSE BEENDET: ${candidates.size} Kandidaten")
        Log.e("ScanParser_V10", "═══════════════════════════════════════════════")
        // Only the first ten candidates are logged; the returned list still holds all of them.
        candidates.take(10).forEach { c ->
            Log.e("ScanParser_V10", "  → ${c.name}: ${c.value} ${c.unit ?: ""}")
        }

        return candidates
    }

    private fun parseLine(line: String): ImportCandidate? {
        val param = findParameterAtStart(line) ?: return null

        // Originalzeile (nicht normalisiert) für das Entfernen des Parameters verwenden
        val paramLengthOriginal = findParameterLength(line, param)
        // A length of 0 means no alias matched the raw line, which can happen when normalization
        // made the match possible, for example with "ä" versus "ae". The whole line is then
        // tokenized, and digits inside the name can become value candidates.
        val remaining = if (paramLengthOriginal > 0) {
            line.substring(paramLengthOriginal).trim()
        } else {
            line
        }

        val parts = tokenize(remaining)
        val unitIdx = findUnitIndex(parts)

        // With a unit, the value is the first plausible number after it. Example: "Hb g/dl 14.2
        // 12.0" gives 14.2. Without a unit, the value is the last plausible number on the line.
        val valueStr = if (unitIdx >= 0) {
            extractMeasuredValueAfterUnit(parts, unitIdx)
        } else {
            extractLastValidValue(parts)
        } ?: run {
            Log.v("ScanParser_V10", "  ✗ ${param.canonicalName}: kein Messwert")
            return null
        }

        // The unit is the raw token, not the form corrected for OCR that isUnitToken compares.
        val unitStr = if (unitIdx >= 0) parts[unitIdx] else null

        return ImportCandidate(
            UUID.randomUUID().toString(),
            param.canonicalName,
            valueStr,
            unitStr,
            null
        )
    }

    /**
     * Findet Parameter am ANFANG der Zeile
     * ★ Nutzt NORMALISIERTE Versionen für Matching
     */
    private fun findParameterAtStart(line: String): ReferenceItem? {
        val normalizedLine = normalize(line)

        // Items and aliases are tried longest first, so a longer name wins over a shorter alias
        // that is also its prefix.
        for (item in referenceCatalog.sortedByDescending {
            it.aliases.maxOfOrNull { a -> a.length } ?: 0
        }) {
            for (alias in item.aliases.sortedByDescending { it.length }) {
                val normalizedAlias = normalize(alias)

                // ★ Matching mit NORMALISIERTEN Versionen
                if (normalizedLine.startsWith("$normalizedAlias ") || normalizedLine == normalizedAlias) {
                    return item
                }

                // Klammer-Variante
                val aliasWithoutParens = normalizedAlias
                    .replace("(", "")
                    .replace(")", "")
                    .trim()

                // normalize has already turned parentheses into spaces, so this check is a plain
                // prefix test without the trailing-space boundary. It applies only to aliases of
                // three or more characters.
                if (aliasWithoutParens.length >= 3 && normalizedLine.startsWith(aliasWithoutParens)) {
                    return item
                }
            }
        }

        return null
    }

    /**
     * Findet Länge des Parameters im ORIGINAL Text
     * (ohne Beachtung der Groß-/Kleinschreibung)
     */
    private fun findParameterLength(originalLine: String, param: ReferenceItem): Int {
        // Versuche ALLE Aliases, um ursprüngliche Länge zu finden
        for (alias in param.aliases.sortedByDescending { it.length }) {
            // Versuche Matching mit Case-Insensitive
            if (originalLine.startsWith(alias, ignoreCase = true)) {
                // The length of the raw alias is used here so that substring removes exactly the
                // characters that matched case-insensitively in the original line.
                return alias.length
            }

            // Versuche ohne Klammern
            val withoutBrackets = alias.replace(Regex("[()]"), "")
            if (originalLine.startsWith(withoutBrackets, ignoreCase = true)) {
                return withoutBrackets.length
            }
        }

        return 0
    }

    /**
     * A comma between digits becomes a decimal point, so "4,5" is read as 4.5. The text is then
     * split on any run of whitespace.
     */
    private fun tokenize(text: String): List<String> {
        return text
            .replace(Regex("(\\d),(\\d)"), "$1.$2")
            .split(Regex("\\s+"))
            .map { it.trim() }
            .filter { it.isNotBlank() }
    }

    private fun findUnitIndex(parts: List<String>): Int {
        for (i in parts.indices) {
            if (isUnitToken(parts[i])) return i
        }
        return -1
    }

    /**
     * Extrahiert ERSTEN plausiblen Wert NACH der Einheit
     */
    private fun extractMeasuredValueAfterUnit(parts: List<String>, unitIdx: Int): String? {
        // Tokens that do not parse as a number after cleaning, such as the range "12.0-16.0", are
        // skipped.
        for (i in (unitIdx + 1) until parts.size) {
            val cleaned = cleanToken(parts[i])
            val num = cleaned.toDoubleOrNull()

            if (num != null && isValidMeasuredValue(num)) {
                return cleaned
            }
        }
        return null
    }

    /**
     * Extrahiert LETZTEN plausiblen Wert
     */
    private fun extractLastValidValue(parts: List<String>): String? {
        for (i in parts.indices.reversed()) {
            val cleaned = cleanToken(parts[i])
            val num = cleaned.toDoubleOrNull()

            if (num != null && isValidMeasuredValue(num)) {
                return cleaned
            }
        }
        return null
    }

    /**
     * Comparison signs, pipes and tildes are stripped, so "<0.5" yields "0.5".
     */
    private fun cleanToken(token: String): String {
        return token
            .replace("<", "")
            .replace(">", "")
            .replace("|", "")
            .replace("~", "")
            .trim()
    }

    private fun isUnitToken(token: String): Boolean {
        // "|" and "1" are both read as "l" to absorb OCR misreads. For example, "mmol/1" becomes
        // "mmol/l".
        val clean = token.lowercase()
            .replace("|", "l")
            .replace("1", "l")

        val knownUnits = setOf(
            "tsd/\u00b5l", "tsd/ul", "mio/\u00b5l", "mio/ul",
            "g/dl", "g/l", "mg/dl", "mg/l", "ng/dl",
            "ngdl", "mmol/l", "mmol/mol",
            "mmol/|", "u/l", "u", "iu/ml",
            "\u00b5iu/ml", "uiu/ml", "ulu/ml",
            "ml/min", "m/min", "%", "fl", "pg", "p8", "p"
        )

        if (clean in knownUnits) return true
        // Any token of up to 10 characters that contains a slash is also accepted as a unit, for
        // example "l0/ul" from "10/ul".
        if (clean.contains("/") && clean.length <= 10) return true

        return false
    }

    private fun isMetaLine(line: String): Boolean {
        val lower = line.lowercase()
        val metaPrefixes = listOf(
            "praxis", "laborblatt", "seite",
            "burgstraße", "oberhausen",
            "bezeichnung", "normwert", "einheit"
        )
        return metaPrefixes.any { lower.startsWith(it) }
    }

    /**
     * ★ NORMALIZE: Nur für Matching, nicht für Removal
     */
    private fun normalize(s: String): String {
        // Umlauts, ß and µ are transliterated, and every other non-alphanumeric character becomes
        // a single space. This makes "Hämoglobin (HB)" and "haemoglobin hb" compare equal.
        return s.lowercase()
            .replace("ä", "ae")
            .replace("ö", "oe")
            .replace("ü", "ue")
            .replace("ß", "ss")
            .replace("\u00b5", "u")
            .replace(Regex("[^a-z0-9\\s]"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()
    }

    /**
     * The accepted range is 0 up to 1900 and from 2100 up to but not including 10000. For example,
     * 1899 passes, 2023 is rejected as a year, and 10000 is rejected by the range check.
     */
    private fun isValidMeasuredValue(num: Double): Boolean {
        if (num < 0) return false
        if (num in 10000.0..99999.0) return false
        // Bereich typischer Jahreszahlen ausschließen
        if (num >= 1900.0 && num < 2100.0) return false
        if (num > 10000) return false

        return true
    }


}
