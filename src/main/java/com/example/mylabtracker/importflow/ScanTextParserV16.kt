/*
 * Turns OCR text of a lab report into ImportCandidate values by matching lines against the aliases
 * of a reference catalog. parse walks the trimmed, non-blank lines in order and drops metadata
 * lines and lines naming more than two catalog entries. It strips one leading profile word, then
 * tries a single-parameter parse of the text after an alias found at the line start. Lines naming
 * two or more parameters, or failing that parse, are cut into one segment per matched alias. Every
 * path tokenizes, looks for a unit token and takes a plausible number near it. Only the catalog is
 * kept between calls, so each parse call stands alone.
 */
package com.example.mylabtracker.importflow

import android.util.Log
import java.util.UUID

/**
 * V16 Parser
 * 
 * HANDELT:
 * ✓ "Leberprofil ALAT ALAT <8,0" → ALAT = 8.0
 * ✓ "GGT (gamma-GT) 364 U/l (44-142)" → GGT = 364
 * ✓ "Ferritin Ferritin 343 (40 - 650) pg/ml" → Ferritin = 343
 * ✓ "Gesamtcholesterin 340| (0 - 190) mg/dl" → Chol = 340
 * ✓ Mehrfachwerte (max. 2 Parameter pro Zeile)
 * ✓ Bereiche mit "-" vor der Einheit werden übersprungen
 * ✓ CHAOS-ZEILEN (mehr als 2 Parameter) werden übersprungen
 */
class ScanTextParserV16(
    private val referenceCatalog: List<ScanTextImportService.ReferenceItem>
) {
    companion object {
        private const val TAG = "Parser_V16"
    }

    fun parse(rawText: String): List<ImportCandidate> {
        Log.e(TAG, "════════════════════════════════════════════════════════════")
        Log.e(TAG, "V16 PARSE GESTARTET")
        Log.e(TAG, "════════════════════════════════════════════════════════════")

        // A blank input or an empty catalog yields an empty list before anything is logged beyond
        // the banner.
        if (rawText.isBlank() || referenceCatalog.isEmpty()) return emptyList()

        val lines = rawText.lines()
            .map { it.trim() }
            .filter { it.isNotBlank() }

        Log.e(TAG, "✓ Zeilen: ${lines.size}")

        val candidates = mutableListOf<ImportCandidate>()

        // lineIdx counts only the kept non-blank lines, so logged indices do not match raw line
        // numbers.
        for ((lineIdx, line) in lines.withIndex()) {
            // Skip Metadata
            if (isMetaLine(line)) {
                Log.v(TAG, "[$lineIdx] META")
                continue
            }

            // Bereinige Prefixe
            val cleanLine = cleanLinePrefix(line)

            // Skip Chaos-Zeilen
            if (isChaosLine(cleanLine)) {
                Log.v(TAG, "[$lineIdx] CHAOS")
                continue
            }

            // STANDARD: Ein Parameter
            val stdResult = parseStandardLine(cleanLine)
            // Multi-value parsing runs when the standard parse gives nothing or the line names a
            // second parameter, whose value the first one must not take.
            if (stdResult != null && findAllParameterMatches(cleanLine).size < 2) {
                candidates.add(stdResult)
                Log.e(TAG, "[$lineIdx] ✓ ${stdResult.name} = ${stdResult.value} ${stdResult.unit ?: ""}")
                continue
            }

            // MEHRFACH: Mehrere Parameter
            val multiResults = parseMultiValueLine(cleanLine)
            // A line reaching this point with a standard result but two or more matches keeps
            // nothing if the multi parse also fails.
            if (multiResults.isNotEmpty()) {
                candidates.addAll(multiResults)
                Log.e(TAG, "[$lineIdx] ✓ MULTI: ${multiResults.size} Werte")
                continue
            }

            Log.v(TAG, "[$lineIdx] ✗ Kein Match")
        }

        Log.e(TAG, "════════════════════════════════════════════════════════════")
        Log.e(TAG, "V16 ERGEBNIS: ${candidates.size} Werte")
        Log.e(TAG, "════════════════════════════════════════════════════════════")

        return candidates
    }

    // ==================== PREFIX CLEANING ====================

    private fun cleanLinePrefix(line: String): String {
        // Only one anchored prefix is removed. For example, "Leberprofil ALAT ALAT <8,0" becomes
        // "ALAT ALAT <8,0", whose standard parse finds no unit and takes "8.0" as the last valid
        // number.
        return line
            .replace(Regex("^(Leberprofil|Profil|Labor)\\s+", RegexOption.IGNORE_CASE), "")
            .trim()
    }

    // ==================== CHAOS DETECTION ====================

    private fun isChaosLine(line: String): Boolean {
        val normalized = normalize(line)
        // Each catalog entry counts at most once, however many of its aliases occur. Aliases
        // shorter than three normalized characters are ignored, so short names never make a line
        // chaotic.
        val matchCount = referenceCatalog.count { param ->
            param.aliases.any { alias ->
                val na = normalize(alias)
                if (na.length < 3) return@any false
                val pattern = Regex("(^|\\s)$na(\\s|$)")
                pattern.containsMatchIn(normalized)
            }
        }
        return matchCount > 2
    }

    // ==================== STANDARD PARSING ====================

    private fun parseStandardLine(line: String): ImportCandidate? {
        // Finde Parameter am Zeilen-Anfang
        val param = findParameterAtLineStart(line) ?: return null

        // Länge des Parameternamens; danach muss noch Text folgen
        val paramLen = calculateParameterLength(line, param)
        // calculateParameterLength matches the raw text, while findParameterAtLineStart matched
        // the normalized text. If they disagree, paramLen is 0 and the line fails here.
        if (paramLen <= 0 || paramLen >= line.length) return null

        val rest = line.substring(paramLen).trim()
        if (rest.isBlank()) return null

        // Tokenize
        val tokens = smartTokenize(rest)
        if (tokens.isEmpty()) return null

        Log.d(TAG, "  → Param: ${param.canonicalName}, Tokens: ${tokens.take(8).joinToString(" ")}")

        // Finde Einheit
        val unitIdx = findUnitInTokens(tokens)
        val unit = if (unitIdx >= 0) fixUnit(tokens[unitIdx]) else null

        // Hole Wert
        val value = if (unitIdx >= 0) {
            // Versuche DAVOR oder DANACH: after the unit usually stands the reference range
            extractValueBeforeIndex(tokens, unitIdx)
                ?: extractValueAfterIndex(tokens, unitIdx)
        } else {
            // Ohne Einheit: letzte sinnvolle Zahl
            extractLastValidValue(tokens)
        }

        if (value == null) {
            Log.d(TAG, "  → Kein Wert gefunden")
            return null
        }

        // Each candidate gets a fresh random id, so parsing the same text twice gives different
        // ids. The reference is never filled here.
        return ImportCandidate(
            id = UUID.randomUUID().toString(),
            name = param.canonicalName,
            value = value,
            unit = unit,
            reference = null
        )
    }

    // ==================== MULTI PARSING ====================

    private fun parseMultiValueLine(line: String): List<ImportCandidate> {
        val results = mutableListOf<ImportCandidate>()
        // Matches come sorted by position, so the first two aliases on the line are kept and any
        // further ones are ignored.
        val matches = findAllParameterMatches(line).take(2)  // MAX 2!

        if (matches.isEmpty()) return emptyList()

        for (i in matches.indices) {
            val match = matches[i]
            // A segment runs from the end of its alias to the start of the next alias, or to the
            // line end for the last one. For matches ending at 3 and starting at 12 in a
            // 25-character line, the segments are 3..12 and 12's end..25.
            val endIdx = if (i < matches.size - 1) {
                matches[i + 1].startIndex
            } else {
                line.length
            }

            if (match.endIndex < endIdx && match.endIndex < line.length) {
                val segment = line.substring(match.endIndex, endIdx).trim()
                val result = parseSegment(match.parameter, segment)
                if (result != null) results.add(result)
            } else {
                Log.w(TAG, "    Ungültige Match-Bounds")
            }
        }

        return results
    }

    /**
     * Both offsets index the raw line, not the normalized one; endIndex is exclusive.
     */
    private data class ParameterMatch(
        val parameter: ScanTextImportService.ReferenceItem,
        val startIndex: Int,
        val endIndex: Int
    )

    private fun findAllParameterMatches(line: String): List<ParameterMatch> {
        val matches = mutableListOf<ParameterMatch>()
        val normalized = normalize(line)

        for (param in referenceCatalog) {
            // Aliases are tried longest first, and the first one found ends the search for that
            // entry. Each entry therefore contributes at most one match.
            for (alias in param.aliases.sortedByDescending { it.length }) {
                val na = normalize(alias)
                if (na.length < 3) continue

                // The first occurrence that stands as a whole word
                val idx = Regex("(?<=^| )$na(?= |$)").find(normalized)?.range?.first ?: -1
                if (idx != -1) {
                    val before = if (idx > 0) normalized[idx - 1] else ' '
                    val after = if (idx + na.length < normalized.length) {
                        normalized[idx + na.length]
                    } else ' '

                    // Example for the offset mapping: in "Hämoglobin 14,2 g/dl" the normalized
                    // alias "haemoglobin" has 11 characters. rawOffset(line, 1) is 1, giving start
                    // 0, and rawOffset(line, 11) is 10, because "ä" expands to two characters.
                    if (before.isWhitespace() && (after.isWhitespace() || after in listOf('<', '|', '('))) {
                        // Offsets in the normalized string are turned into offsets in the original
                        // line, which parseMultiValueLine cuts.
                        matches.add(ParameterMatch(param, rawOffset(line, idx + 1) - 1, rawOffset(line, idx + na.length)))
                        break
                    }
                }
            }
        }

        /**
         * Entries sharing a canonicalName keep only the earliest match on the line.
         */
        return matches.sortedBy { it.startIndex }.distinctBy { it.parameter.canonicalName }
    }

    /**
     * Without a unit, this takes the first plausible number, whereas parseStandardLine takes the
     * last.
     */
    private fun parseSegment(param: ScanTextImportService.ReferenceItem, segment: String): ImportCandidate? {
        val tokens = smartTokenize(segment)
        if (tokens.isEmpty()) return null

        val unitIdx = findUnitInTokens(tokens)
        val unit = if (unitIdx >= 0) fixUnit(tokens[unitIdx]) else null

        val value = if (unitIdx >= 0) {
            // Zuerst DAVOR, sonst DANACH
            extractValueBeforeIndex(tokens, unitIdx)
                ?: extractValueAfterIndexIgnoreBrackets(tokens, unitIdx)
        } else {
            extractFirstValidValueIgnoreBrackets(tokens)
        }

        if (value == null) return null

        return ImportCandidate(
            id = UUID.randomUUID().toString(),
            name = param.canonicalName,
            value = value,
            unit = unit,
            reference = null
        )
    }

    // ==================== HELPERS ====================

    private fun findParameterAtLineStart(line: String): ScanTextImportService.ReferenceItem? {
        val normalized = normalize(line)

        val allAliases = referenceCatalog.flatMap { param ->
            param.aliases.map { alias -> Pair(param, alias) }
        }

        // All aliases of all entries are ranked by raw length, so a longer alias beats a shorter
        // one that is its prefix. The alias must be the whole line or be followed by a space. No
        // minimum length applies here.
        for ((param, alias) in allAliases.sortedByDescending { it.second.length }) {
            val na = normalize(alias)
            if (normalized.startsWith("$na ") || normalized == na) {
                return param
            }
        }

        return null
    }

    /** Length of the shortest start of [line] whose normalized form has [normalizedLength] characters. */
    private fun rawOffset(line: String, normalizedLength: Int): Int =
        (0..line.length).first { normalize(line.take(it)).length >= normalizedLength }

    /**
     * Returns the raw length of the longest alias that starts the line case-insensitively, or 0
     * when none does, for example when only the normalized spelling matched.
     */
    private fun calculateParameterLength(line: String, param: ScanTextImportService.ReferenceItem): Int {
        for (alias in param.aliases.sortedByDescending { it.length }) {
            if (line.startsWith(alias, ignoreCase = true)) {
                return alias.length
            }
        }
        return 0
    }

    /**
     * A decimal comma becomes a point ("8,0" to "8.0") and "°C" becomes a space. Splitting on
     * whitespace breaks "(40 - 650)" into separate tokens.
     */
    private fun smartTokenize(text: String): List<String> {
        return text
            .replace(Regex("(\\d),(\\d)"), "\$1.\$2")
            .replace("°C", " ")
            .split(Regex("\\s+"))
            .filter { it.isNotBlank() }
    }

    /**
     * Returns the index of the first unit-like token, or -1. Later unit-like tokens are never
     * considered.
     */
    private fun findUnitInTokens(tokens: List<String>): Int {
        for (i in tokens.indices) {
            if (isUnitToken(tokens[i])) return i
        }
        return -1
    }

    // OCR-Verwechslungen (|, 1, I) werden vor dem Abgleich zu L
    private fun isUnitToken(token: String): Boolean {
        // For example, "U1" becomes "UL", which is in the set.
        val up = token.uppercase()
            .replace("|", "L")
            .replace("1", "L")
            .replace("I", "L")

        val units = setOf(
            "TSD/UL", "TSD/µL", "MIO/UL", "MIO/µL",
            "G/DL", "G/L", "MG/DL", "MG/L", "NG/DL", "NGDL", "NG/ML",
            "MMOL/L", "MMOL/MOL", "MMOL/|", "U/L", "U", "IU/ML",
            "ULU/ML", "UIU/ML", "µIU/ML", "ML/MIN", "M/MIN", "%", "FL", "PG",
            "P8", "P", "GL", "G/",
            "UA", "U/A", "U|A", "|UA", "U/", "UL"
        )

        // The unmapped uppercase form is also checked, which is how set entries containing "|" can
        // match.
        if (up in units || token.uppercase() in units) return true

        // Any token with a slash and at most 12 characters after mapping counts as a unit, so
        // "14/11" would be taken as one.
        if ("/" in up && up.length <= 12) return true

        return false
    }

    private fun extractValueBeforeIndex(tokens: List<String>, endIndex: Int): String? {
        for (i in endIndex - 1 downTo 0) {
            val clean = cleanValueToken(tokens[i])
            val num = clean.toDoubleOrNull()

            if (num != null) {
                // A token with a "-" after its first character is passed over even when it parses
                // as a number.
                if (tokens[i].contains("-") && !tokens[i].startsWith("-")) continue
                if (isValidMeasurement(num)) return clean
            }
        }
        return null
    }

    private fun extractFirstValidValueIgnoreBrackets(tokens: List<String>): String? {
        for (token in tokens) {
            val clean = cleanValueToken(token)
            val num = clean.toDoubleOrNull()
            if (num != null && isValidMeasurement(num)) {
                return clean
            }
        }
        return null
    }

    private fun extractValueAfterIndexIgnoreBrackets(tokens: List<String>, unitIndex: Int): String? {
        for (i in (unitIndex + 1) until tokens.size) {
            val clean = cleanValueToken(tokens[i])
            val num = clean.toDoubleOrNull()
            if (num != null && isValidMeasurement(num)) {
                return clean
            }
        }
        return null
    }

    /**
     * Scans rightwards from just past the unit and returns the first plausible number.
     */
    private fun extractValueAfterIndex(tokens: List<String>, startIndex: Int): String? {
        for (i in (startIndex + 1) until tokens.size) {
            val clean = cleanValueToken(tokens[i])
            val num = clean.toDoubleOrNull()
            if (num != null && isValidMeasurement(num)) {
                return clean
            }
        }
        return null
    }

    /**
     * Scans from the end, so the rightmost plausible number wins.
     */
    private fun extractLastValidValue(tokens: List<String>): String? {
        for (i in tokens.indices.reversed()) {
            val clean = cleanValueToken(tokens[i])
            val num = clean.toDoubleOrNull()
            if (num != null && isValidMeasurement(num)) {
                return clean
            }
        }
        return null
    }

    /**
     * Bracket removal only affects a group inside one token, so "(44-142)" vanishes entirely,
     * while "(40" and "650)" keep their brackets and fail to parse.
     */
    private fun cleanValueToken(token: String): String {
        var s = token
            .replace("<", "")
            .replace(">", "")
            .replace("|", "")
            .replace("~", "")
            .replace("≤", "")
            .replace("≥", "")
            .replace("°C", "")
            .replace(Regex("\\([^)]*\\)"), "")

        s = s.trim()

        return s
    }

    private fun isMetaLine(line: String): Boolean {
        val l = line.lowercase()
        val patterns = listOf(
            "seite", "praxis", "mvz", "albis", "hausarzt", "lindenweg",
            "musterstadt", "beispielarzt", "bezeichnung", "normwert",
            "einheit", "cut off", "mustermann, erika", "|14.11.2025", "geb."
        )
        // Matching is by prefix only, so a listed word later in a line does not mark it as
        // metadata.
        return patterns.any { l.startsWith(it) }
    }

    /**
     * Umlauts and "µ" are spelled out before every other non-alphanumeric character becomes a
     * space. Results contain only a-z, digits and single spaces, which lets aliases go straight
     * into regex patterns.
     */
    private fun normalize(s: String): String {
        return s.lowercase()
            .replace("ä", "ae")
            .replace("ö", "oe")
            .replace("ü", "ue")
            .replace("ß", "ss")
            .replace("µ", "u")
            .replace(Regex("[^a-z0-9\\s]"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()
    }

    /**
     * Units not listed keep their original casing; only the listed OCR forms and "U" are replaced.
     */
    private fun fixUnit(unit: String): String {
        val up = unit.uppercase()
        return when {
            // OCR variants of U/l and a bare "U" map to "U/l". Other units are returned as
            // written, but for a final "1".
            up in setOf("UA", "U/A", "U|A", "|UA", "U/") -> "U/l"
            up == "U" -> "U/l"
            // A final "1" read for "l", as in "mmol/1"
            else -> unit.replace(Regex("1$"), "l")
        }
    }

    /**
     * Accepted values lie in 0 up to below 1900 or in 2100 up to below 10000. For example, 2024
     * and 10000 are rejected, while 2100 and 364 are kept.
     */
    private fun isValidMeasurement(num: Double): Boolean {
        // Negativ
        if (num < 0.0) return false
        // Labor-IDs (5-stellig)
        if (num in 10000.0..99999.0) return false
        // Jahreszahlen (1900 bis unter 2100)
        if (num >= 1900.0 && num < 2100.0) return false
        // Zu groß
        if (num > 10000.0) return false
        return true
    }
}
