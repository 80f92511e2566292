/*
 * Turns raw multi-line lab text into ImportCandidate values by matching lines against the aliases
 * of the reference catalog passed to the constructor. parse trims the lines, drops header lines
 * and lines naming more than two catalog parameters, then tries parseStandardLine, where an alias
 * opens the line, and falls back to parseMultiValueLine, which cuts the line at up to two aliases
 * found anywhere. Both paths split the remaining text into tokens, look for a unit token and pick
 * a number that passes isValidMeasurement. Alias comparisons go through normalize, so case,
 * umlauts and punctuation do not matter. The catalog is the only state and is only read.
 */
package com.example.mylabtracker.importflow

import android.util.Log
import java.util.UUID

class ScanTextParserV15(
    private val referenceCatalog: List<ScanTextImportService.ReferenceItem>
) {
    companion object {
        private const val TAG = "Parser_V15"
    }
    
    fun parse(rawText: String): List<ImportCandidate> {
        Log.e(TAG, "════════════════════════════════════════════════════════")
        Log.e(TAG, "V15 PARSE GESTARTET")
        Log.e(TAG, "════════════════════════════════════════════════════════")
        
        // Blank text or an empty catalog returns an empty list before any line is looked at.
        if (rawText.isBlank() || referenceCatalog.isEmpty()) return emptyList()
        
        // Blank lines are dropped after trimming, so the index i in the log output counts only
        // non-blank lines.
        val lines = rawText.lines().map { it.trim() }.filter { it.isNotBlank() }
        Log.e(TAG, "✓ Zeilen: ${lines.size}")
        
        val candidates = mutableListOf<ImportCandidate>()
        
        // Each line ends at the first step that applies (meta, chaos, standard, multi), so a line
        // that parses as a standard line is never split into several values.
        lines.forEachIndexed { i, line ->
            if (isMetaLine(line)) {
                Log.v(TAG, "[$i] META")
                return@forEachIndexed
            }
            
            // The prefix is removed before the chaos and alias checks so that an alias following a
            // profile word still counts as the start of the line.
            val cleanedLine = cleanLinePrefix(line)
            if (isChaosLine(cleanedLine)) {
                Log.v(TAG, "[$i] CHAOS (ignoriert): ${cleanedLine.take(50)}")
                return@forEachIndexed
            }
            
            // PRIMARY: Standard-Zeilen (eine Zeile = ein Wert)
            val standardCandidate = parseStandardLine(cleanedLine)
            if (standardCandidate != null) {
                candidates.add(standardCandidate)
                Log.e(TAG, "[$i] ✓ ${standardCandidate.name} = ${standardCandidate.value} ${standardCandidate.unit ?: ""}")
                return@forEachIndexed
            }
            
            // FALLBACK: Multi-Wert-Zeilen (mehrere Parameter auf einer Zeile)
            val multiValues = parseMultiValueLine(cleanedLine)
            if (multiValues.isNotEmpty()) {
                candidates.addAll(multiValues)
                Log.e(TAG, "[$i] ✓ MULTI: ${multiValues.size} Werte")
                multiValues.forEach { v ->
                    Log.d(TAG, "      → ${v.name} = ${v.value} ${v.unit ?: ""}")
                }
                return@forEachIndexed
            }
            
            Log.v(TAG, "[$i] ✗ Kein Match: ${cleanedLine.take(50)}")
        }
        
        Log.e(TAG, "════════════════════════════════════════════════════════")
        Log.e(TAG, "V15 ERGEBNIS: ${candidates.size} Werte")
        Log.e(TAG, "════════════════════════════════════════════════════════")
        
        return candidates
    }
    
    private fun cleanLinePrefix(line: String): String {
        // Removes only one leading word, ignoring case: "Leberprofil GPT 35" becomes "GPT 35".
        return line.replace(Regex("^(Leberprofil|Profil|Labor)\\s+", RegexOption.IGNORE_CASE), "").trim()
    }
    
    private fun isChaosLine(line: String): Boolean {
        val normalized = normalize(line)
        var paramHits = 0
        
        // Counts catalog entries, not alias hits, so several aliases of one parameter on the line
        // add only one.
        referenceCatalog.forEach { param ->
            val hit = param.aliases.any { alias ->
                val aliasNorm = normalize(alias)
                // Normalized aliases shorter than 3 characters are skipped here and in
                // findAllParameterMatches, so short aliases never count towards chaos and never
                // start a multi-value segment.
                if (aliasNorm.length < 3) return@any false
                val pattern = Regex("(^|\\s)${Regex.escape(aliasNorm)}(\\s|$)")
                pattern.containsMatchIn(normalized)
            }
            if (hit) paramHits++
        }
        
        // A line naming three or more parameters is ignored, so parseMultiValueLine only ever sees
        // lines that name at most two.
        return paramHits > 2
    }
    
    private fun parseStandardLine(line: String): ImportCandidate? {
        val parameter = findParameterAtLineStart(line) ?: return null
        // Measured on the raw line with the raw alias, so the result is 0 when only the normalized
        // forms agree, and the line is then rejected.
        val paramEnd = calculateParameterLength(line, parameter)
        // A paramEnd equal to the line length means the alias is the whole line and no value can
        // follow.
        if (paramEnd <= 0 || paramEnd >= line.length) return null
        
        val afterParam = line.substring(paramEnd).trim()
        if (afterParam.isBlank()) return null
        
        val tokens = smartTokenize(afterParam)
        if (tokens.isEmpty()) return null
        
        Log.d(TAG, "  → Param: ${parameter.canonicalName}, Tokens: ${tokens.take(8).joinToString(" ")}")
        
        // With a unit, the value is the last valid number before the unit, else the first after it.
        // Without one, it is the last valid number on the line.
        val unitIndex = findUnitInTokens(tokens)
        // Example: "GPT 35 U/l 10 - 50" gives the tokens 35, U/l, 10, -, 50; the unit is at index
        // 1, so the value is "35" and the unit "U/l". "Hb 14,2 12-16" has no unit; "12-16" is not
        // a number, so "14.2" wins.
        val unit = if (unitIndex >= 0) fixUnit(tokens[unitIndex]) else null
        
        val valueStr = if (unitIndex >= 0) {
            extractLastValidValue(tokens.take(unitIndex)) ?: extractValueAfterIndex(tokens, unitIndex)
        } else {
            extractLastValidValue(tokens)
        }
        
        if (valueStr == null) {
            Log.d(TAG, "  → Kein Wert gefunden")
            return null
        }
        
        // Each candidate gets a fresh random id, so two parses of the same text give different
        // ids.
        return ImportCandidate(UUID.randomUUID().toString(), parameter.canonicalName, valueStr, unit, null)
    }
    
    private fun parseMultiValueLine(line: String): List<ImportCandidate> {
        val candidates = mutableListOf<ImportCandidate>()
        // Only the two leftmost parameter matches are used; any later one stays inside the second
        // segment's text.
        val params = findAllParameterMatches(line).take(2)
        if (params.isEmpty()) return emptyList()
        
        params.forEachIndexed { i, match ->
            val segmentEnd = if (i < params.size - 1) {
                params[i + 1].startIndex
            } else {
                line.length
            }
            
            // Skips a match whose alias reaches the next match's start or the line end, which
            // leaves no text to take a value from.
            if (match.endIndex >= segmentEnd || match.endIndex >= line.length) {
                Log.w(TAG, "    Ungültige Match-Bounds: endIndex=${match.endIndex}, segmentEnd=${segmentEnd}, lineLength=${line.length}")
                return@forEachIndexed
            }
            
            val segmentText = line.substring(match.endIndex, segmentEnd).trim()
            val candidate = parseSegment(match.parameter, segmentText)
            if (candidate != null) {
                candidates.add(candidate)
            }
        }
        return candidates
    }
    
    private fun findAllParameterMatches(line: String): List<ParameterMatch> {
        val matches = mutableListOf<ParameterMatch>()
        val normalized = normalize(line)
        
        referenceCatalog.forEach { param ->
            val aliases = param.aliases.sortedByDescending { it.length }
            for (alias in aliases) {
                val aliasNorm = normalize(alias)
                if (aliasNorm.length < 3) continue
                
                // The first occurrence that stands as a whole word
                val index = Regex("(?<=^| )${Regex.escape(aliasNorm)}(?= |$)").find(normalized)?.range?.first ?: -1
                if (index != -1) {
                    val charBefore = if (index > 0) normalized[index - 1] else ' '
                    val charAfter = if ((index + aliasNorm.length) < normalized.length) normalized[index + aliasNorm.length] else ' '
                    
                    val validBoundary = charBefore.isWhitespace() && (charAfter.isWhitespace() || charAfter == '<' || charAfter == '|' || charAfter == '(')
                    
                    if (validBoundary) {
                        // Offsets in the normalized line become offsets in the original line.
                        matches.add(ParameterMatch(param, rawOffset(line, index + 1) - 1, rawOffset(line, index + aliasNorm.length)))
                        break
                    }
                }
            }
        }
        
        // Example: "GOT 20 U/l GPT 25 U/l" yields GOT at 0 to 3 and GPT at 11 to 14, so the
        // segments are "20 U/l" and "25 U/l".
        val sorted = matches.sortedBy { it.startIndex }
        // Keeps the leftmost match when two catalog entries share a canonical name.
        val unique = sorted.distinctBy { it.parameter.canonicalName }
        return unique
    }
    
    /**
     * Unlike parseStandardLine this takes the first valid number and skips tokens with brackets or
     * a plus, so a value stays ahead of a reference range such as "(10-50)".
     */
    private fun parseSegment(parameter: ScanTextImportService.ReferenceItem, segment: String): ImportCandidate? {
        val tokens = smartTokenize(segment)
        if (tokens.isEmpty()) return null
        
        val unitIndex = findUnitInTokens(tokens)
        val unit = if (unitIndex >= 0) fixUnit(tokens[unitIndex]) else null
        
        val valueStr = if (unitIndex >= 0) {
            extractFirstValidValueIgnoreBrackets(tokens.take(unitIndex)) ?: extractValueAfterIndexIgnoreBrackets(tokens, unitIndex)
        } else {
            extractFirstValidValueIgnoreBrackets(tokens)
        }
        
        if (valueStr == null) return null
        
        return ImportCandidate(UUID.randomUUID().toString(), parameter.canonicalName, valueStr, unit, null)
    }
    
    private fun fixUnit(unit: String): String {
        val upper = unit.uppercase()
        // Units that read as U, UA or U/ are all mapped to "U/l"; any other unit is returned as it
        // was written.
        if (upper in setOf("UA", "U/A", "U|A", "|UA", "U/") || upper == "U") return "U/l"
        return unit
    }
    
    private fun extractValueAfterIndexIgnoreBrackets(tokens: List<String>, unitIndex: Int): String? {
        for (i in (unitIndex + 1) until tokens.size) {
            val token = tokens[i]
            // Tokens with brackets or a plus are skipped even when they hold a valid number.
            if (token.contains("(") || token.contains(")") || token.contains("+")) continue
            
            val cleaned = cleanValueToken(token)
            val number = cleaned.toDoubleOrNull()
            if (number != null && isValidMeasurement(number)) return cleaned
        }
        return null
    }
    
    private fun extractFirstValidValueIgnoreBrackets(tokens: List<String>): String? {
        tokens.forEach { token ->
            if (token.contains("(") || token.contains(")") || token.contains("+")) return@forEach
            
            val cleaned = cleanValueToken(token)
            val number = cleaned.toDoubleOrNull()
            if (number != null && isValidMeasurement(number)) return cleaned
        }
        return null
    }
    
    private fun findParameterAtLineStart(line: String): ScanTextImportService.ReferenceItem? {
        val normalizedLine = normalize(line)
        val allMatches = mutableListOf<Pair<ScanTextImportService.ReferenceItem, String>>()
        referenceCatalog.forEach { param -> param.aliases.forEach { alias -> allMatches.add(Pair(param, alias)) } }
        
        // Aliases of all entries are tried longest first, so a longer alias such as "gamma gt"
        // wins over a shorter one that also starts the line.
        allMatches.sortedByDescending { it.second.length }.forEach { (param, alias) ->
            val aliasNorm = normalize(alias)
            // The alias must be followed by a space or be the whole line, so an alias that is only
            // the start of a longer word does not match.
            if (normalizedLine.startsWith("$aliasNorm ") || normalizedLine == aliasNorm) {
                return param
            }
        }
        return null
    }
    
    /** Length of the shortest start of [line] whose normalized form has [normalizedLength] characters. */
    private fun rawOffset(line: String, normalizedLength: Int): Int =
        (0..line.length).first { normalize(line.take(it)).length >= normalizedLength }

    private fun calculateParameterLength(line: String, parameter: ScanTextImportService.ReferenceItem): Int {
        // Picks the longest alias that the raw line starts with, ignoring case, which may be a
        // different alias from the one findParameterAtLineStart matched.
        val matchingAlias = parameter.aliases.sortedByDescending { it.length }
            .firstOrNull { line.startsWith(it, ignoreCase = true) }
        return matchingAlias?.length ?: 0
    }
    
    private fun smartTokenize(text: String): List<String> {
        // Decimal commas become points, so "7,5" tokenizes to "7.5"; "°C" is replaced by a space
        // so it splits off a glued value.
        var t = text.replace(Regex("(\\d),(\\d)"), "$1.$2")
        t = t.replace("°C", " ")
        return t.split(Regex("\\s+")).filter { it.isNotBlank() }
    }
    
    private fun findUnitInTokens(tokens: List<String>): Int {
        return tokens.indexOfFirst { isUnitToken(it) }
    }
    
    private fun isUnitToken(token: String): Boolean {
        val u = token.uppercase()
        val normalized = u.replace("|", "L").replace("1", "L").replace("I", "L")
        
        val units = setOf(
            "TSD/UL", "TSD/µL", "MIO/UL", "MIO/µL",
            "G/DL", "G/L", "MG/DL", "MG/L", "NG/DL", "NGDL",
            "NG/ML", "MMOL/L", "MMOL/MOL", "MMOL/|",
            "U/L", "U", "IU/ML", "ULU/ML", "UIU/ML", "µIU/ML",
            "ML/MIN", "M/MIN", "%", "FL", "PG", "P8", "P",
            "GL", "G/",
            "UA", "U/A", "U|A", "|UA",
            "U/", "UL"
        )
        
        if (normalized in units) return true
        // Any token of at most 12 characters that contains a slash counts as a unit, so a token
        // like "5/7" is taken as one too.
        if (normalized.contains("/") && normalized.length <= 12) return true
        
        return false
    }
    
    private fun extractValueAfterIndex(tokens: List<String>, startIndex: Int): String? {
        for (i in (startIndex + 1) until tokens.size) {
            val cleaned = cleanValueToken(tokens[i])
            val number = cleaned.toDoubleOrNull()
            if (number != null && isValidMeasurement(number)) return cleaned
        }
        return null
    }
    
    private fun extractLastValidValue(tokens: List<String>): String? {
        // Walks backwards, so on "12 14" the value is "14".
        for (i in tokens.indices.reversed()) {
            val cleaned = cleanValueToken(tokens[i])
            val number = cleaned.toDoubleOrNull()
            if (number != null && isValidMeasurement(number)) return cleaned
        }
        return null
    }
    
    /**
     * Removes comparison signs and bars, so "<5" and ">5" both give "5".
     */
    private fun cleanValueToken(token: String): String {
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
        val l = line.lowercase()
        // Only a prefix match on the lowercased line, against a fixed list of prefixes.
        return listOf("seite", "praxis", "mvz", "albis", "hausarzt", "beispielweg", "musterstadt",
            "musterarzt", "bezeichnung", "normwert", "einheit", "cut off", "mustermann, max",
            "|14.11.2025", "geb.").any { l.startsWith(it) }
    }
    
    private fun normalize(s: String): String {
        // Example: "Gamma-GT (µg)" becomes "gamma gt ug".
        var t = s.lowercase()
        t = t.replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("ß", "ss")
        t = t.replace("µ", "u")
        t = t.replace(Regex("[^a-z0-9\\s]"), " ")
        t = t.replace(Regex("\\s+"), " ").trim()
        return t
    }
    
    // Negative Werte, Jahreszahlen und Werte über 10000 gelten nicht als Messwert
    private fun isValidMeasurement(number: Double): Boolean {
        if (number < 0) return false
        if (number >= 10000 && number < 100000) return false
        // Accepted values are 0 up to 1899.99… and 2100 up to 10000; 2024 and 12000 are rejected,
        // while exactly 10000 passes.
        if (number >= 1900 && number < 2100) return false
        return number <= 10000
    }
    
    /**
     * Start and end are character positions in the raw line, with the end exclusive, so
     * substring(endIndex, …) begins right after the alias.
     */
    private data class ParameterMatch(
        val parameter: ScanTextImportService.ReferenceItem,
        val startIndex: Int,
        val endIndex: Int
    )
}
