/*
 * Turns raw OCR text from a lab report into import candidates by matching its lines against the
 * aliases in the reference catalog. parse splits the text into trimmed, non-blank lines and skips
 * header lines. It first tries the standard layout, where a parameter opens the line. If that
 * fails, it searches the whole line for every parameter and reads each value from the text up to
 * the next parameter. Both paths share the tokenizer, the unit detection and the value extractors,
 * and every number must pass isValidMeasurement. The catalog is the only state; each candidate
 * gets a random UUID and no reference.
 */
package com.example.mylabtracker.importflow

import java.util.UUID

/**
 * Parser V13 - MULTI-FORMAT SUPPORT
 *
 * Format 1: "Parameter        Wert  Einheit  Refs"
 * Format 2: "Profil Wert1 unit1 Wert2 unit2..."
 * Format 3: "Labor Wert1 unit1 Wert2 unit2..."
 */
class ScanTextParserV13(
    private val referenceCatalog: List<ScanTextImportService.ReferenceItem>
) {

    /**
     * startIndex and endIndex (exclusive) are offsets into the normalized line, not the raw one.
     * They are converted back with rawOffset before the raw text is cut.
     */
    internal data class ParameterMatch(
        val parameter: ScanTextImportService.ReferenceItem,
        val startIndex: Int,
        val endIndex: Int
    )

    /**
     * Returns an empty list for blank text or an empty catalog. Each line yields either one
     * standard candidate or any number of multi-value candidates, never both. Candidates stay in
     * line order, and duplicate parameters are not merged.
     */
    fun parse(rawText: String): List<ImportCandidate> {
        android.util.Log.e(TAG, "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        android.util.Log.e(TAG, "V13 PARSE GESTARTET - MULTI-FORMAT")
        android.util.Log.e(TAG, "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")

        if (rawText.isBlank()) {
            android.util.Log.e(TAG, "\u274c rawText ist leer")
            return emptyList()
        }

        if (referenceCatalog.isEmpty()) {
            android.util.Log.e(TAG, "\u274c referenceCatalog ist leer")
            return emptyList()
        }

        android.util.Log.e(TAG, "\u2713 Text: ${rawText.length} Zeichen")
        android.util.Log.e(TAG, "\u2713 Katalog: ${referenceCatalog.size} Parameter")

        /**
         * Trimming matters because the line-start alias check and isMetaLine both rely on
         * startsWith.
         */
        val lines = rawText.lines()
            .map { it.trim() }
            .filter { it.isNotBlank() }

        android.util.Log.e(TAG, "\u2713 Zeilen: ${lines.size}")

        val candidates = mutableListOf<ImportCandidate>()

        lines.forEachIndexed { idx, line ->
            if (isMetaLine(line)) {
                android.util.Log.v(TAG, "[$idx] META: ${line.take(50)}")
                return@forEachIndexed
            }

            // Versuche Standard-Zeile
            val standardCandidate = parseStandardLine(line)

            // The standard layout wins. A line that opens with an alias and holds a valid number
            // is never searched for further parameters.
            if (standardCandidate != null) {
                candidates.add(standardCandidate)
                android.util.Log.e(TAG, "[$idx] \u2713 STANDARD: ${standardCandidate.name} = ${standardCandidate.value} ${standardCandidate.unit ?: ""}")
                return@forEachIndexed
            }

            // Versuche Multi-Wert-Zeile
            val multiCandidates = parseMultiValueLine(line)

            if (multiCandidates.isNotEmpty()) {
                candidates.addAll(multiCandidates)
                android.util.Log.e(TAG, "[$idx] \u2713 MULTI: ${multiCandidates.size} Werte gefunden")
                multiCandidates.forEach { c ->
                    android.util.Log.e(TAG, "      \u2192 ${c.name} = ${c.value} ${c.unit ?: ""}")
                }
            } else {
                android.util.Log.v(TAG, "[$idx] \u2717 Kein Match: ${line.take(50)}")
            }
        }

        android.util.Log.e(TAG, "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        android.util.Log.e(TAG, "V13 ERGEBNIS: ${candidates.size} Werte")
        android.util.Log.e(TAG, "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")

        return candidates
    }

    /**
     * Standard-Parser: Parameter am Zeilenanfang, danach Wert und Einheit
     */
    private fun parseStandardLine(line: String): ImportCandidate? {
        // The alias match here is on normalized text. The length below comes from a literal,
        // case-insensitive prefix match, so an alias that only matches after normalization gives
        // length 0 and the line is rejected.
        val matchedParameter = findParameterAtLineStart(line) ?: return null
        val parameterLength = calculateParameterLength(line, matchedParameter)

        // A length equal to the line length means the line holds only the alias and no value.
        if (parameterLength <= 0 || parameterLength >= line.length) return null

        val remaining = line.substring(parameterLength).trim()
        if (remaining.isBlank()) return null

        val tokens = smartTokenize(remaining)
        if (tokens.isEmpty()) return null

        // With a unit, the value is the last valid number before it, else the first after it.
        // Without one, it is the last valid number in the line. Example: the remaining texts
        // "14,2 g/dl 12 - 16" and "g/dl 14,2" both give unit "g/dl" and value "14.2".
        val unitIndex = findUnitInTokens(tokens)
        val unit = if (unitIndex >= 0) tokens[unitIndex] else null

        val value = if (unitIndex >= 0) {
            extractLastValidValue(tokens.take(unitIndex)) ?: extractValueAfterIndex(tokens, unitIndex)
        } else {
            extractLastValidValue(tokens)
        }

        if (value == null) return null

        return ImportCandidate(
            id = UUID.randomUUID().toString(),
            name = matchedParameter.canonicalName,
            value = value,
            unit = unit,
            reference = null
        )
    }

    /**
     * Multi-Wert-Parser für Zeilen mit mehreren Parametern
     */
    private fun parseMultiValueLine(line: String): List<ImportCandidate> {
        // Only a leading "Leberprofil", "Profil" or "Labor" followed by whitespace is removed,
        // ignoring case. Offsets found later refer to this cleaned line.
        val candidates = mutableListOf<ImportCandidate>()

        // Entferne Profil/Labor Präfix
        val cleanedLine = line
            .replace(Regex("^(Leberprofil|Profil|Labor)\\s+", RegexOption.IGNORE_CASE), "")
            .trim()

        // Finde ALLE Parameter in der Zeile
        val allMatches = findAllParameterMatches(cleanedLine)

        if (allMatches.isEmpty()) return emptyList()

        // Pro Parameter: extrahiere Wert + Einheit, bis zum nächsten Parameter
        for (match in allMatches) {
            // Because the matches are sorted by start, this picks the nearest match that does not
            // overlap the current one. Overlapping matches are still parsed themselves, so two
            // aliases found at the same spot can each produce a candidate.
            val next = allMatches.firstOrNull { it.startIndex >= match.endIndex }
            val candidate = parseParameterMatch(cleanedLine, match, next)
            if (candidate != null) {
                candidates.add(candidate)
            }
        }

        return candidates
    }

    /**
     * Findet ALLE Parameter in einer Zeile
     */
    private fun findAllParameterMatches(line: String): List<ParameterMatch> {
        // Matches are searched in normalized text. For example, "Gamma-GT 20" becomes "gamma gt
        // 20".
        val allMatches = mutableListOf<ParameterMatch>()
        val normalizedLine = normalize(line)

        referenceCatalog.forEach { item ->
            item.aliases.forEach { alias ->
                val normalizedAlias = normalize(alias)
                // Aliases shorter than three normalized characters are never searched for inside a
                // line.
                if (normalizedAlias.length < 3) return@forEach

                var searchStart = 0
                while (true) {
                    val index = normalizedLine.indexOf(normalizedAlias, searchStart)
                    if (index == -1) break

                    // Prüfe ob ganzes Wort (Umgebung = Whitespace)
                    val safeBefore = if (index > 0) normalizedLine[index - 1] else ' '
                    val safeAfter = if (index + normalizedAlias.length < normalizedLine.length)
                        normalizedLine[index + normalizedAlias.length] else ' '

                    // The alias must start at the line start or after whitespace, and end at the
                    // line end or before whitespace.
                    val isWholeWord = safeBefore.isWhitespace() && (safeAfter.isWhitespace() || safeAfter == '<')

                    if (isWholeWord) {
                        allMatches.add(
                            ParameterMatch(
                                parameter = item,
                                startIndex = index,
                                endIndex = index + normalizedAlias.length
                            )
                        )
                    }

                    // Advancing by one instead of by the alias length also finds overlapping
                    // occurrences of the same alias.
                    searchStart = index + 1
                }
            }
        }

        // Sortiere nach Position in der Zeile
        return allMatches.sortedBy { it.startIndex }
    }

    /**
     * Parst einen einzelnen Parameter-Match
     */
    private fun parseParameterMatch(line: String, match: ParameterMatch, next: ParameterMatch?): ImportCandidate? {
        // Text NACH dem Parameter bis zum nächsten; the normalized offsets are mapped onto the line
        val end = next?.let { rawOffset(line, it.startIndex + 1) - 1 } ?: line.length
        val afterParameter = line.substring(rawOffset(line, match.endIndex), end).trim()

        android.util.Log.v(TAG, "    Parse Match: ${match.parameter.canonicalName}")
        android.util.Log.v(TAG, "    Segment: ${afterParameter.take(50)}")

        // A comma between digits becomes a dot here, so "14,2" becomes "14.2".
        val tokens = smartTokenize(afterParameter)
        if (tokens.isEmpty()) return null

        // Finde erste Einheit
        val unitIndex = findUnitInTokens(tokens)
        val unit = if (unitIndex >= 0) tokens[unitIndex] else null

        // Extrahiere Wert vor, sonst nach der Einheit
        val value = if (unitIndex >= 0) {
            // Unlike the standard layout, this takes the first valid number before the unit rather
            // than the last. Example: in "12.5 mg/dl (3-10)" the unit sits at index 1 and the
            // value is "12.5". In "mg/dl (3-10) 12.5" nothing precedes the unit, the bracket token
            // is skipped, and the value is "12.5".
            extractFirstValidValue(tokens.take(unitIndex)) ?: extractValueAfterUnitIgnoreBrackets(tokens, unitIndex)
        } else {
            // Keine Einheit? Nimm ersten validen Wert
            extractFirstValidValue(tokens)
        }

        if (value == null) {
            android.util.Log.v(TAG, "    \u2192 Kein Wert gefunden")
            return null
        }

        android.util.Log.v(TAG, "    \u2192 Wert: $value $unit")

        return ImportCandidate(
            id = UUID.randomUUID().toString(),
            name = match.parameter.canonicalName,
            value = value,
            unit = unit,
            reference = null
        )
    }

    // =========================================================================
    // UTILITY FUNKTIONEN
    // =========================================================================

    /**
     * Findet Wert NACH Einheit, Tokens mit Klammern (Normbereich) werden übersprungen
     */
    private fun extractValueAfterUnitIgnoreBrackets(tokens: List<String>, unitIndex: Int): String? {
        for (i in (unitIndex + 1) until tokens.size) {
            val token = tokens[i]

            // Ignoriere Tokens die Klammern enthalten
            if (token.contains("(") || token.contains(")")) {
                continue
            }

            // Comparison signs are stripped, so "<5" yields "5".
            val cleaned = cleanValueToken(token)
            val asDouble = cleaned.toDoubleOrNull()

            if (asDouble != null && isValidMeasurement(asDouble)) {
                return cleaned
            }
        }
        return null
    }

    /**
     * Nimmt ersten validen Wert ohne Klammern
     */
    private fun extractFirstValidValue(tokens: List<String>): String? {
        for (token in tokens) {
            // Bracket tokens are skipped here too, so a bracketed range that comes before the
            // result is not taken as the value.
            if (token.contains("(") || token.contains(")")) continue

            val cleaned = cleanValueToken(token)
            val asDouble = cleaned.toDoubleOrNull()

            if (asDouble != null && isValidMeasurement(asDouble)) {
                return cleaned
            }
        }
        return null
    }

    private fun findParameterAtLineStart(line: String): ScanTextImportService.ReferenceItem? {
        val normalizedLine = normalize(line)
        val allAliases = referenceCatalog.flatMap { item -> item.aliases.map { item to it } }
        // Longer aliases are tried first, so an alias that extends a shorter one wins. The sort
        // uses the raw length, while the comparison below uses the normalized text.
        val sortedByLength = allAliases.sortedByDescending { (_, alias) -> alias.length }

        for ((item, alias) in sortedByLength) {
            val normalizedAlias = normalize(alias)
            // The alias must be followed by a space or end the line, so a longer word that merely
            // begins with the alias does not match.
            if (normalizedLine.startsWith("$normalizedAlias ") || normalizedLine == normalizedAlias) {
                return item
            }
        }
        return null
    }

    /** Length of the shortest start of [line] whose normalized form has [normalizedLength] characters. */
    private fun rawOffset(line: String, normalizedLength: Int): Int =
        (0..line.length).first { normalize(line.take(it)).length >= normalizedLength }

    private fun calculateParameterLength(line: String, parameter: ScanTextImportService.ReferenceItem): Int {
        // Takes the longest alias of this item that literally prefixes the raw line, ignoring
        // case. Returns 0 when none does.
        val matchLength = parameter.aliases
            .sortedByDescending { it.length }
            .firstOrNull { alias -> line.startsWith(alias, ignoreCase = true) }
            ?.length ?: 0

        return matchLength
    }

    private fun smartTokenize(text: String): List<String> {
        // Only commas with a digit on both sides become dots, so "14,2" gives "14.2". Splitting
        // happens only on whitespace, so "14,2g/dl" stays a single token.
        val cleaned = text.replace(Regex("(\\d),(\\d)"), "$1.$2")
        return cleaned.split(Regex("\\s+"))
            .map { it.trim() }
            .filter { it.isNotBlank() }
    }

    /**
     * Returns the index of the first unit-like token, or -1 when there is none.
     */
    private fun findUnitInTokens(tokens: List<String>): Int {
        tokens.forEachIndexed { index, token ->
            if (isUnitToken(token)) return index
        }
        return -1
    }

    private fun isUnitToken(token: String): Boolean {
        // A number is a value, even "1", which OCR tolerance would read as "l"
        if (token.toDoubleOrNull() != null) return false
        val lower = token.lowercase()

        // OCR-Verwechslungen mit "l" tolerieren
        val ocrTolerant = lower
            .replace("|", "l")
            .replace("1", "l")
            .replace("i", "l")

        val units = setOf(
            "tsd/ul", "tsd/\u00b5l", "mio/ul", "mio/\u00b5l", "g/dl", "g/l", "mg/dl", "mg/l",
            "ng/dl", "ngdl", "ng/ml", "mmol/l", "mmol/mol", "mmol/|",
            "u/l", "u", "iu/ml", "ulu/ml", "uiu/ml", "\u00b5iu/ml",
            "ml/min", "m/min", "%", "fl", "pg", "p8", "p",
            "gl", "g/"
        )

        if (units.contains(ocrTolerant)) return true

        // Any token of up to 12 characters containing a slash counts as a unit. A non-numeric
        // token such as "12/20" qualifies.
        if (ocrTolerant.contains("/") && ocrTolerant.length <= 12) return true
        // The single letters u, g, l and % count as units; "i" and "|" qualify through the "l"
        // mapping.
        if (setOf("u", "g", "l", "%").contains(ocrTolerant)) return true

        return false
    }

    private fun extractValueAfterIndex(tokens: List<String>, unitIndex: Int): String? {
        // Unlike the bracket-skipping variant, bracket tokens are only rejected if they fail to
        // parse as a number after cleaning.
        for (i in (unitIndex + 1) until tokens.size) {
            val cleaned = cleanValueToken(tokens[i])
            val asDouble = cleaned.toDoubleOrNull()
            if (asDouble != null && isValidMeasurement(asDouble)) {
                return cleaned
            }
        }
        return null
    }

    private fun extractLastValidValue(tokens: List<String>): String? {
        // Scans from the end, so in "14.2 12 16" the value is "16".
        for (i in tokens.indices.reversed()) {
            val cleaned = cleanValueToken(tokens[i])
            val asDouble = cleaned.toDoubleOrNull()
            if (asDouble != null && isValidMeasurement(asDouble)) {
                return cleaned
            }
        }
        return null
    }

    private fun cleanValueToken(token: String): String {
        // The returned value keeps no trace of the comparison, so "<0.5" becomes "0.5".
        return token
            .replace("<", "")
            .replace(">", "")
            .replace("|", "")
            .replace("~", "")
            .replace("\u2264", "")
            .replace("\u2265", "")
            .replace("\u00b0C", "")
            .trim()
    }

    /**
     * A line is meta only if it starts with one of the keywords after lowercasing. A keyword in
     * the middle of a line does not count, nor does "Labor " of the third format.
     */
    private fun isMetaLine(line: String): Boolean {
        // Example: "Laborwerte" and "Labor" alone are meta lines, while "Labor 5 mg/l" is not.
        val lower = line.lowercase()
        val metaKeywords = listOf(
            "seite", "praxis", "labor", "geb.", "mvz", "albis", "musterstra\u00dfe",
            "oberhausen", "mustermann", "hausarzt", "bezeichnung", "normwert", "einheit",
            "cut off", "musterfrau, erika"
        )
        // "Labor " followed by values is the third format, not a header.
        return metaKeywords.any { lower.startsWith(it) } && !lower.startsWith("labor ")
    }

    private fun normalize(s: String): String {
        // Umlauts and ß are expanded before punctuation is stripped, so "ä" becomes "ae" and not a
        // space. Because this can change the length, raw offsets are found through rawOffset
        // instead of reusing normalized indices.
        return s.lowercase()
            .replace("\u00e4", "ae")
            .replace("\u00f6", "oe")
            .replace("\u00fc", "ue")
            .replace("\u00df", "ss")
            .replace("\u00b5", "u")
            .replace(Regex("[^a-z0-9\\s]"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()
    }

    /**
     * Rejects negatives, year-like numbers from 1900 up to (but not including) 2100, and together
     * the last two checks reject everything from 10000 up. Example: 1899 and 0 pass, 1950 and
     * 10000 fail.
     */
    private fun isValidMeasurement(value: Double): Boolean {
        if (value < 0) return false
        if (value >= 10000 && value < 100000) return false
        if (value >= 1900 && value < 2100) return false
        if (value > 10000) return false
        return true
    }

    companion object {
        private const val TAG = "Parser_V13"
    }
}
