/*
 * Turns OCR text from lab reports into ImportCandidate values by matching lines against the
 * aliases of the reference catalog passed to the constructor. parse trims the lines and drops meta
 * lines and lines that mention four or more catalog entries. It then tries to read one parameter
 * at the start of each line, and falls back to splitting the line into at most three parameter
 * segments. Both paths turn decimal commas into dots, look for a unit token and keep a number that
 * passes the range check. Alias matching runs on a normalized form, and segment offsets are mapped
 * back to the raw line. Apart from the catalog the parser keeps no state between calls.
 */
package com.example.mylabtracker.importflow

import android.util.Log
import java.util.UUID

/**
 * Parst OCR-Text von Laborbefunden zeilenweise in Import-Kandidaten.
 *
 * Erkennt Zeilen mit einem Parameter am Zeilenanfang sowie Zeilen
 * mit mehreren Parametern und Werten nacheinander.
 */
class ScanTextParserV14(
    private val referenceCatalog: List<ScanTextImportService.ReferenceItem>
) {

    companion object {
        private const val TAG = "Parser_V14"
    }

    fun parse(rawText: String): List<ImportCandidate> {
        Log.e(TAG, "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        Log.e(TAG, "V14 PARSE GESTARTET")
        Log.e(TAG, "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")

        // A blank text or an empty catalog returns an empty list before any splitting, because no
        // line could match a parameter without aliases.
        if (rawText.isBlank() || referenceCatalog.isEmpty()) {
            return emptyList()
        }

        // Lines are trimmed and blank ones removed, so the indices in the log refer to this
        // filtered list, not to the raw OCR line numbers.
        val lines = rawText.lines().map { it.trim() }.filter { it.isNotBlank() }
        Log.e(TAG, "✓ Zeilen: ${lines.size}")
        Log.e(TAG, "")

        // DEBUG: Zeige AKTUELLE Zeilen
        Log.e(TAG, "═══ ZEILEN-ANALYSE ═══")
        // This pass only logs how each line would be classified and builds nothing. The loop below
        // runs the same meta, chaos and start-of-line checks again.
        lines.forEachIndexed { idx, line ->
            val meta = isMetaLine(line)
            val chaos = isChaosLine(line)
            val param = findParameterAtLineStart(line)

            when {
                meta -> Log.e(TAG, "[$idx] META: ${line.take(70)}")
                chaos -> Log.e(TAG, "[$idx] CHAOS: ${line.take(70)}")
                param != null -> Log.e(TAG, "[$idx] PARAM(${param.canonicalName}): ${line.take(70)}")
                else -> Log.e(TAG, "[$idx] SKIP: ${line.take(70)}")
            }
        }
        Log.e(TAG, "")

        val candidates = mutableListOf<ImportCandidate>()

        // Meta lines are dropped before the chaos check. A line is split into multi-value segments
        // only when the start-of-line parse found nothing, so no line contributes through both
        // paths.
        lines.forEachIndexed { idx, line ->
            if (isMetaLine(line)) {
                Log.v(TAG, "[$idx] META")
                return@forEachIndexed
            }

            if (isChaosLine(line)) {
                Log.v(TAG, "[$idx] CHAOS (ignoriert)")
                return@forEachIndexed
            }

            // Versuche erst Standard-Parsing
            val standardCandidate = parseStandardLine(line)
            if (standardCandidate != null) {
                candidates.add(standardCandidate)
                Log.e(TAG, "[$idx] ✓ ${standardCandidate.name} = ${standardCandidate.value} ${standardCandidate.unit ?: ""}")
            } else {
                // Versuche Multi-Value-Parsing
                val multiCandidates = parseMultiValueLine(line)
                if (multiCandidates.isNotEmpty()) {
                    candidates.addAll(multiCandidates)
                    Log.e(TAG, "[$idx] ✓ MULTI: ${multiCandidates.size} Werte")
                } else {
                    Log.v(TAG, "[$idx] ✗ Kein Match")
                }
            }
        }

        Log.e(TAG, "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        Log.e(TAG, "V14 ERGEBNIS: ${candidates.size} Werte")
        Log.e(TAG, "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")

        // Candidates keep the line order, and within a multi-value line they follow the order of
        // the match positions.
        return candidates
    }

    // ========== CHAOS-LINIE ==========

    private fun isChaosLine(line: String): Boolean {
        // Counts catalog entries, not aliases: the inner break stops at the first alias of an
        // entry found in the line. The test is a plain substring check on normalized text, so a
        // short alias can also hit inside a longer word.
        var paramCount = 0
        for (item in referenceCatalog) {
            for (alias in item.aliases) {
                if (normalize(line).contains(normalize(alias))) {
                    paramCount++
                    break
                }
            }
        }
        // More than three means that four or more distinct entries make the line chaos, and then
        // all of its values are discarded.
        return paramCount > 3
    }

    // ========== STANDARD-PARSING ==========

    private fun parseStandardLine(line: String): ImportCandidate? {
        // The parameter is found on the normalized line, but its length is measured on the raw
        // line. If an alias like "Hämoglobin" matches the normalized "haemoglobin" but not the raw
        // start, the length is 0 and the multi-value path gets the line.
        val param = findParameterAtLineStart(line) ?: return null
        val paramLength = calculateParameterLength(line, param)

        // A length equal to the line's length means the line holds only the parameter name, so
        // there is nothing to read a value from.
        if (paramLength <= 0 || paramLength >= line.length) return null

        val rest = line.substring(paramLength).trim()
        if (rest.isBlank()) return null

        val tokens = smartTokenize(rest)
        if (tokens.isEmpty()) return null

        val unitIdx = findUnitInTokens(tokens)
        // The unit is the first unit-like token, passed through fixUnit. The value is returned as
        // the cleaned token string, not as the parsed double.
        val unit = if (unitIdx >= 0) fixUnit(tokens[unitIdx]) else null
        // With a unit, the last valid number before it counts, else the first after it:
        // "Kreatinin 0,9 mg/dl 0,5 - 1,2" and "Kreatinin mg/dl 0,9 0,5-1,2" both yield "0.9".
        // Without a unit, the last valid number wins.
        val value = if (unitIdx >= 0) {
            extractLastValidValue(tokens.take(unitIdx)) ?: extractValueAfterIndex(tokens, unitIdx)
        } else {
            // For example, "Leukozyten 6,2 4,0-10,0" tokenizes to ["6.2", "4.0-10.0"]. The range
            // token does not parse as a number, so "6.2" is returned.
            extractLastValidValue(tokens)
        } ?: return null

        // Each candidate gets a fresh random UUID and no reference, both here and in parseSegment.
        return ImportCandidate(
            id = UUID.randomUUID().toString(),
            name = param.canonicalName,
            value = value,
            unit = unit,
            reference = null
        )
    }

    // ========== MULTI-VALUE-PARSING ==========

    private fun parseMultiValueLine(line: String): List<ImportCandidate> {
        val results = mutableListOf<ImportCandidate>()

        // 1. Entferne Profil-Namen am Anfang
        val cleanedLine = line.replace(Regex("^(Leberprofil|Profil)\\s+", RegexOption.IGNORE_CASE), "").trim()

        // 2. Splitte nach Parametern (höchstens 3)
        val matches = findAllParameterMatches(cleanedLine).take(3)

        // 3. Extrahiere für jeden Parameter den Wert
        matches.forEachIndexed { idx, match ->
            // Hole den Teil zwischen diesem und dem nächsten Parameter
            val startPos = match.endIndex
            // Each segment runs from the end of this alias to the start of the next match, and the
            // last one runs to the end of the line. With the aliases GOT and GPT, "GOT: 12 U/l GPT
            // 30" gives ": 12 U/l" and "30", which yield "12" and "30".
            val endPos = if (idx < matches.size - 1) {
                matches[idx + 1].startIndex
            } else {
                cleanedLine.length
            }

            // When a later match starts inside this alias, the slice would be empty or reversed,
            // so it is skipped.
            if (startPos < endPos) {
                val segment = cleanedLine.substring(startPos, endPos).trim()

                // Parse Segment wie Standard-Zeile
                val candidate = parseSegment(match.parameter, segment)
                if (candidate != null) {
                    results.add(candidate)
                }
            }
        }

        return results
    }

    private fun findAllParameterMatches(line: String): List<ParameterMatch> {
        val matches = mutableListOf<ParameterMatch>()
        // Searching runs on normalized text so that case and punctuation do not block a match. The
        // offsets are translated back to the raw line afterwards.
        val normalized = normalize(line)

        for (param in referenceCatalog) {
            for (alias in param.aliases) {
                val normalizedAlias = normalize(alias)
                // Aliases shorter than three normalized characters are never searched here, so
                // those parameters can only be found at the start of a line.
                if (normalizedAlias.length < 3) continue

                var searchIdx = 0
                while (true) {
                    val idx = normalized.indexOf(normalizedAlias, searchIdx)
                    if (idx == -1) break

                    val before = if (idx > 0) normalized[idx - 1] else ' '
                    val afterIdx = idx + normalizedAlias.length
                    val after = if (afterIdx < normalized.length) normalized[afterIdx] else ' '

                    // An occurrence counts only if whitespace or the line start comes before it,
                    // and whitespace or the line end comes after it.
                    if (before.isWhitespace() && (after.isWhitespace() || after == '<' || after == '|')) {
                        // Offsets in the normalized line become offsets in the original line.
                        matches.add(ParameterMatch(
                            parameter = param,
                            startIndex = rawOffset(line, idx + 1) - 1,
                            endIndex = rawOffset(line, idx + normalizedAlias.length)
                        ))
                        // Only the first bounded occurrence of each alias is kept.
                        break
                    }

                    // After an unbounded hit, the search resumes one character later to look for a
                    // bounded occurrence further on.
                    searchIdx = idx + 1
                }
            }
        }

        // Sorting comes before distinctBy, so each parameter keeps its earliest occurrence when
        // several of its aliases matched.
        return matches.sortedBy { it.startIndex }.distinctBy { it.parameter.canonicalName }
    }

    /**
     * Offsets refer to the raw line after the profile prefix is removed. startIndex is the first
     * character of the alias, and endIndex is the index just after it.
     */
    private data class ParameterMatch(
        val parameter: ScanTextImportService.ReferenceItem,
        val startIndex: Int,
        val endIndex: Int
    )

    /**
     * Unlike the standard path, this picks the first valid number and skips tokens that contain a
     * parenthesis.
     */
    private fun parseSegment(param: ScanTextImportService.ReferenceItem, segment: String): ImportCandidate? {
        val tokens = smartTokenize(segment)
        if (tokens.isEmpty()) return null

        val unitIdx = findUnitInTokens(tokens)
        // WICHTIG: fixUnit anwenden!
        val unit = if (unitIdx >= 0) fixUnit(tokens[unitIdx]) else null
        val value = if (unitIdx >= 0) {
            extractFirstValidValue(tokens.take(unitIdx)) ?: extractValueAfterIndexIgnoreBrackets(tokens, unitIdx)
        } else {
            extractFirstValidValue(tokens)
        } ?: return null

        return ImportCandidate(
            id = UUID.randomUUID().toString(),
            name = param.canonicalName,
            value = value,
            unit = unit,
            reference = null
        )
    }

    /**
     * Scans only the tokens after the unit, passing over tokens with a parenthesis, such as a
     * bracketed reference range.
     */
    private fun extractValueAfterIndexIgnoreBrackets(tokens: List<String>, startIndex: Int): String? {
        for (i in (startIndex + 1) until tokens.size) {
            val token = tokens[i]
            if (token.contains("(") || token.contains(")")) continue
            val cleaned = cleanValueToken(token)
            val value = cleaned.toDoubleOrNull()
            if (value != null && isValidMeasurement(value)) {
                return cleaned
            }
        }
        return null
    }

    /**
     * Returns the cleaned token text, so "<0.5" comes back as "0.5" without its sign.
     */
    private fun extractFirstValidValue(tokens: List<String>): String? {
        for (token in tokens) {
            if (token.contains("(") || token.contains(")")) continue
            val cleaned = cleanValueToken(token)
            val value = cleaned.toDoubleOrNull()
            if (value != null && isValidMeasurement(value)) {
                return cleaned
            }
        }
        return null
    }

    // ========== HELPER-METHODEN ==========

    private fun findParameterAtLineStart(line: String): ScanTextImportService.ReferenceItem? {
        val normalized = normalize(line)
        // Longest aliases are tried first, so an alias that extends a shorter one wins. The list
        // is rebuilt and sorted again on every call.
        val allVariants = referenceCatalog.flatMap { item ->
            item.aliases.map { alias -> Pair(item, alias) }
        }.sortedByDescending { (_, alias) -> alias.length }

        for ((item, alias) in allVariants) {
            val normalizedAlias = normalize(alias)
            // The alias must be followed by a space in the normalized line or be the whole line.
            // Punctuation becomes a space, so "Kalium: 4,1" normalizes to "kalium 4 1" and matches
            // the alias "Kalium".
            if (normalized.startsWith("$normalizedAlias ") || normalized == normalizedAlias) {
                return item
            }
        }
        return null
    }

    /** Length of the shortest start of [line] whose normalized form has [normalizedLength] characters. */
    private fun rawOffset(line: String, normalizedLength: Int): Int =
        (0..line.length).first { normalize(line.take(it)).length >= normalizedLength }

    private fun calculateParameterLength(line: String, param: ScanTextImportService.ReferenceItem): Int {
        // Compares against the raw line with case ignored and takes the longest alias that
        // matches. Returns 0 when no alias does.
        return param.aliases.sortedByDescending { it.length }.firstOrNull {
            line.startsWith(it, ignoreCase = true)
        }?.length ?: 0
    }

    private fun smartTokenize(text: String): List<String> {
        // Only a comma between two digits becomes a dot, so "0,9" turns into "0.9" and other
        // commas stay.
        val fixed = text.replace(Regex("(\\d),(\\d)"), "$1.$2")
        return fixed.split(Regex("\\s+")).filter { it.isNotBlank() }
    }

    /**
     * Returns -1 when no token looks like a unit, and callers then take the branch without a unit.
     */
    private fun findUnitInTokens(tokens: List<String>): Int {
        return tokens.indexOfFirst { isUnitToken(it) }
    }

    private fun isUnitToken(token: String): Boolean {
        // Each '|', '1' and 'I' becomes 'L' before the lookup, so "U/1" and "U/I" both compare as
        // "U/L". Any other token that contains '/' and is at most 12 characters long also counts,
        // so the first such token becomes the unit.
        val upper = token.uppercase()

        // FIXE OCR-FEHLER BEI EINHEITEN!
        val ocrFixed = upper
            .replace("|", "L")  // U/| → U/L
            .replace("1", "L")  // U/1 → U/L
            .replace("I", "L")  // U/I → U/L

        // Bekannte Einheiten
        return when (ocrFixed) {
            // Blutzellen
            "TSD/UL", "TSD/µL", "MIO/UL", "MIO/µL" -> true

            // Gewichte
            "G/DL", "G/L", "MG/DL", "MG/L", "NG/DL", "NGDL", "NG/ML" -> true

            // Labor
            "MMOL/L", "MMOL/MOL", "MMOL/|" -> true

            // Enzyme & Einheiten
            "U/L", "U", "IU/ML", "ULU/ML", "UIU/ML", "µIU/ML" -> true

            // Spezial
            "ML/MIN", "M/MIN", "%", "FL", "PG", "P8", "P", "GL", "G/" -> true

            // OCR-Varianten von U/l
            "UA", "U/A", "U|A", "|UA", "U/" -> true

            // Fallback
            else -> ocrFixed.contains("/") && ocrFixed.length <= 12
        }
    }

    /**
     * Korrigiert OCR-Fehler in Einheiten
     */
    private fun fixUnit(unit: String): String {
        // Only the listed misreadings of U/l, compared in uppercase, are rewritten. Every other
        // unit is returned exactly as scanned, so "U/I" stays "U/I".
        val upper = unit.uppercase()

        // Bekannte Fehlschreibungen für U/l
        if (upper in setOf("U/", "UA", "UL", "U/A", "U|A", "|UA")) {
            return "U/l"
        }

        return unit
    }

    private fun extractValueAfterIndex(tokens: List<String>, startIndex: Int): String? {
        // Returns the first token after the unit whose cleaned form parses and passes the range
        // check.
        for (i in (startIndex + 1) until tokens.size) {
            val cleaned = cleanValueToken(tokens[i])
            val value = cleaned.toDoubleOrNull()
            if (value != null && isValidMeasurement(value)) {
                return cleaned
            }
        }
        return null
    }

    private fun extractLastValidValue(tokens: List<String>): String? {
        // Walks backwards, so the token nearest the end of the given list is tried first.
        for (i in tokens.indices.reversed()) {
            val cleaned = cleanValueToken(tokens[i])
            val value = cleaned.toDoubleOrNull()
            if (value != null && isValidMeasurement(value)) {
                return cleaned
            }
        }
        return null
    }

    private fun cleanValueToken(token: String): String {
        // Removes comparison signs, pipes, tildes and "°C" but keeps parentheses and letters, so
        // "(0.5" still fails to parse.
        return token
            .replace("<", "")
            .replace(">", "")
            .replace("|", "")
            .replace("~", "")
            .replace("≤", "")
            .replace("≥", "")
            .replace("°C", "")
            .trim()
    }

    private fun isMetaLine(line: String): Boolean {
        // A line is meta only when its lowercase form starts with one of these fixed prefixes,
        // such as the column titles "einheit" or "normwert". A match later in the line does not
        // count.
        val lower = line.lowercase()
        return listOf(
            "seite", "praxis", "mvz", "albis", "hausarzt",
            "lindenweg", "musterstadt", "beispielarzt",
            "bezeichnung", "normwert", "einheit", "cut off",
            "mustermann, erika", "|14.11.2025"
        ).any { lower.startsWith(it) }
    }

    private fun normalize(s: String): String {
        // Umlauts and ß are spelled out and µ becomes u before any other character outside a to z
        // and 0 to 9 becomes a space. For example, "Gamma-GT (GGT)" becomes "gamma gt ggt".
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

    private fun isValidMeasurement(value: Double): Boolean {
        // Accepted values are at least 0 and below 1900, or at least 2100 and below 10000; 10000
        // itself falls into the second rejected range. So "2025" is rejected, while "150" and
        // "2500" pass.
        return when {
            value < 0 -> false
            value >= 10000.0 && value < 100000.0 -> false
            value >= 1900.0 && value < 2100.0 -> false
            value > 10000 -> false
            else -> true
        }
    }
}
