/*
 * Turns the raw text of a scanned lab report into ImportCandidate entries, at most one per line.
 * parse trims the text into non-blank lines, drops header and address lines through isMetaLine and
 * hands each remaining line to parseLine. parseLine needs the line to begin with an alias from the
 * reference catalog, compared after normalize folds case, umlauts and punctuation. It then
 * tokenizes the rest of the line, takes the first unit-like token and picks a plausible number
 * next to it as the value. Values are kept as cleaned strings, and lines that yield no parameter
 * or no acceptable number are dropped, with only a log entry.
 */
package com.example.mylabtracker.importflow

import android.util.Log
import java.util.UUID

/**
 * V12 PARSER
 *
 * ALGORITHMUS:
 * 1. Lese jede Zeile
 * 2. Finde KATALOG-PARAMETER am Zeilenanfang
 * 3. Extrahiere DANACH: Einheit (optional) + Wert (Pflicht), der Wert vor oder nach der Einheit
 * 4. Fertig.
 */
class ScanTextParserV12(
    private val referenceCatalog: List<ScanTextImportService.ReferenceItem>
) {

    companion object {
        private const val TAG = "Parser_V12"
    }
    
    /**
     * Returns an empty list when the text is blank or the catalog holds no items. Otherwise it
     * returns one candidate per matching line, in input order, so a parameter that appears on
     * several lines yields several candidates.
     */
    fun parse(rawText: String): List<ImportCandidate> {
        Log.e(TAG, "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        Log.e(TAG, "V12 PARSE GESTARTET - KOMPLETT NEUE IMPLEMENTIERUNG")
        Log.e(TAG, "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        
        if (rawText.isBlank()) {
            Log.e(TAG, "\u274c rawText ist leer")
            return emptyList()
        }
        
        if (referenceCatalog.isEmpty()) {
            Log.e(TAG, "\u274c referenceCatalog ist leer")
            return emptyList()
        }
        
        Log.e(TAG, "\u2713 Text: ${rawText.length} Zeichen")
        Log.e(TAG, "\u2713 Katalog: ${referenceCatalog.size} Parameter")
        
        // Zeilen vorbereiten
        val lines = rawText.lines()
            .map { it.trim() }
            .filter { it.isNotBlank() }
        
        Log.e(TAG, "\u2713 Zeilen: ${lines.size}")
        
        val candidates = mutableListOf<ImportCandidate>()
        var parsedCount = 0
        var metaIgnoredCount = 0
        var noMatchCount = 0
        
        // The index in the logs counts only the trimmed, non-blank lines, so it is not the line
        // number of the raw text.
        for ((index, line) in lines.withIndex()) {
            // Skip Meta-Zeilen
            if (isMetaLine(line)) {
                metaIgnoredCount++
                Log.v(TAG, "[$index] SKIP META: ${line.take(50)}")
                continue
            }
            
            // Parse Zeile
            val candidate = parseLine(line)
            
            if (candidate != null) {
                candidates.add(candidate)
                parsedCount++
                Log.e(TAG, "[$index] \u2713\u2713\u2713 ${candidate.name} = ${candidate.value} ${candidate.unit ?: ""}")
            } else {
                noMatchCount++
                Log.v(TAG, "[$index] --- Kein Match: ${line.take(50)}")
            }
        }
        
        Log.e(TAG, "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        Log.e(TAG, "V12 ERGEBNIS:")
        Log.e(TAG, "  Geparsed: $parsedCount")
        Log.e(TAG, "  Meta ignoriert: $metaIgnoredCount")
        Log.e(TAG, "  Kein Match: $noMatchCount")
        Log.e(TAG, "  TOTAL: ${candidates.size} Werte")
        Log.e(TAG, "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        
        return candidates
    }
    
    /**
     * Parsed eine Zeile
     */
    private fun parseLine(line: String): ImportCandidate? {
        // 1. Finde Parameter am Zeilenanfang
        val param = findParameterAtLineStart(line) ?: return null
        Log.d(TAG, "    \u2192 Param: ${param.canonicalName}")
        
        // 2. Nimm Rest der Zeile nach Parameter (sonst ganze Zeile)
        val paramLen = calculateParameterLength(line, param)
        // If no raw alias prefix can be measured (length 0), or the alias spans the whole line,
        // the full line is tokenized instead, so the parameter's own words stay among the tokens.
        // For "Hämoglobin 14,2 g/dl 12-16" the length is 10 and the rest is "14,2 g/dl 12-16".
        val afterParam = if (paramLen > 0 && paramLen < line.length) {
            line.substring(paramLen).trim()
        } else {
            line
        }
        
        if (afterParam.isBlank()) {
            Log.d(TAG, "    \u2192 Kein Rest-Text")
            return null
        }
        
        Log.d(TAG, "    \u2192 Rest: ${afterParam.take(50)}")
        
        // 3. Tokenisiere Rest
        val tokens = smartTokenize(afterParam)
        if (tokens.isEmpty()) {
            Log.d(TAG, "    \u2192 Keine Tokens")
            return null
        }
        
        Log.d(TAG, "    \u2192 Tokens (${tokens.size}): ${tokens.take(8).joinToString(" ")}")
        
        // 4. Finde Einheit
        val unitIdx = findUnitInTokens(tokens)
        // Only the first unit-like token is used. The value is the last one before it, else the
        // first after it.
        val unit = if (unitIdx >= 0) tokens[unitIdx] else null
        
        if (unit != null) {
            Log.d(TAG, "    \u2192 Unit: $unit @ Index $unitIdx")
        }
        
        // 5. Finde Wert (vor oder nach Einheit, oder letzter valider Wert)
        val value = if (unitIdx >= 0) {
            // Example: the tokens [14.2, g/dl, 12-16] give unit index 1, so the last valid number
            // before it, "14.2", becomes the value. A valid number after the unit counts only if
            // nothing before the unit is valid.
            extractLastValidValue(tokens.take(unitIdx)) ?: extractValueAfterIndex(tokens, unitIdx)
        } else {
            // Without a unit the rightmost acceptable number wins, so "Ferritin 85 30 400" yields
            // the value "400".
            extractLastValidValue(tokens)
        }
        
        if (value == null) {
            Log.d(TAG, "    \u2192 Kein valider Wert gefunden")
            return null
        }
        
        Log.d(TAG, "    \u2192 Wert: $value")
        
        // 6. Erzeuge Kandidat
        return ImportCandidate(
            UUID.randomUUID().toString(),
            param.canonicalName,
            value,
            unit,
            null
        )
    }
    
    /**
     * Findet Parameter mit Wort-Grenze am Zeilenanfang
     */
    private fun findParameterAtLineStart(line: String): ScanTextImportService.ReferenceItem? {
        // The aliases of the whole catalog are flattened and sorted by raw length, longest first,
        // on every call. A longer alias is therefore tried before a shorter one it begins with,
        // and aliases of equal length keep catalog order because the sort is stable.
        val normalizedLine = normalize(line)
        
        // Prüfe alle Aliase, längste First
        val allAliases = referenceCatalog.flatMap { ref ->
            ref.aliases.map { alias -> ref to alias }
        }.sortedByDescending { (_, alias) -> alias.length }
        
        // Both sides are normalized, so "GPT (ALT) 35" becomes "gpt alt 35" and matches the alias
        // "GPT (ALT)" as "gpt alt". The trailing-space check keeps an alias "Na" from matching
        // "Natrium 140".
        for ((ref, alias) in allAliases) {
            val normalizedAlias = normalize(alias)
            
            // WICHTIG: Alias muss gefolgt von Leerzeichen ODER am Ende sein
            if (normalizedLine.startsWith("$normalizedAlias ") || normalizedLine == normalizedAlias) {
                return ref
            }
        }
        
        return null
    }
    
    /**
     * Berechnet Länge des Parameters in ORIGINALER Zeile
     */
    private fun calculateParameterLength(line: String, param: ScanTextImportService.ReferenceItem): Int {
        // Finde welcher Alias gematcht hat
        val matchedAlias = param.aliases
            .sortedByDescending { it.length }
            .firstOrNull { alias ->
                line.startsWith(alias, ignoreCase = true)
            } ?: return 0
        
        // The length is measured on the raw line with the raw aliases, longest first and with no
        // word boundary, so it can settle on a different alias than the normalized match did.
        // Aliases that match only after normalization, such as "Hämoglobin" against a line
        // starting "Haemoglobin", give 0.
        return matchedAlias.length
    }
    
    /**
     * Tokenisiert Text mit Komma-Behandlung
     */
    private fun smartTokenize(text: String): List<String> {
        // Ersetze Komma in Zahlen durch Punkt
        val processed = text.replace(Regex("(\\d),(\\d)"), "$1.$2")
        
        // Decimal commas between digits become points first, so "14,2" tokenizes as "14.2" and
        // parses as a Double. A comma next to a non-digit stays in the token.
        return processed
            .split(Regex("\\s+"))
            .map { it.trim() }
            .filter { it.isNotBlank() }
    }
    
    /**
     * Findet Einheit in Tokens (erstes Vorkommen)
     */
    private fun findUnitInTokens(tokens: List<String>): Int {
        // Returns -1 when no token looks like a unit.
        return tokens.indexOfFirst { isUnitToken(it) }
    }
    
    /**
     * Prüft ob Token eine Einheit ist
     */
    private fun isUnitToken(token: String): Boolean {
        // A number is a value, even "1", which the folding below would read as "l"
        if (token.toDoubleOrNull() != null) return false
        // Pipes, ones and i's are folded to "l", so a token such as "mmo1/|" reads as "mmol/l".
        // The folding applies only to this test; the unit returned to parseLine is the untouched
        // token.
        val lower = token.lowercase()
            .replace("|", "l")
            .replace("1", "l")
            .replace("i", "l")
        
        // Exakte Matches
        val exactMatches = setOf(
            "tsd/ul", "tsd/\u00b5l", "mio/ul", "mio/\u00b5l",
            "g/dl", "g/l", "mg/dl", "mg/l", "ng/dl", "ngdl", "ng/ml",
            "mmol/l", "mmol/mol", "mmol/|",
            "u/l", "u", "iu/ml", "ulu/ml", "uiu/ml", "\u00b5iu/ml",
            "ml/min", "m/min",
            "%", "fl", "pg", "p8", "p",
            "gl", "g/"
        )
        
        // Besides the listed spellings, any non-numeric token of at most 12 characters that
        // contains "/" counts as a unit. A range such as "12-16" folds to "l2-l6" and is rejected.
        if (lower in exactMatches) return true
        
        // Enthält /
        if (lower.contains("/") && lower.length <= 12) return true
        
        // Pattern
        val patterns = setOf("u", "g", "l", "%")
        // The single letters "g" and "l" also count as units.
        if (lower in patterns) return true
        
        return false
    }
    
    /**
     * Extrahiert erstes gültiges Double ab startIndex+1
     */
    private fun extractValueAfterIndex(tokens: List<String>, startIndex: Int): String? {
        // Collects every acceptable number after the unit but returns only the first one, so "g/dl
        // 14.2 12" yields "14.2". Returns null when no number is acceptable.
        val validValues = mutableListOf<Pair<String, Double>>()
        
        for (i in (startIndex + 1) until tokens.size) {
            val cleaned = cleanValueToken(tokens[i])
            val numValue = cleaned.toDoubleOrNull() ?: continue
            
            if (isValidMeasurement(numValue)) {
                validValues.add(cleaned to numValue)
            }
        }
        
        if (validValues.isEmpty()) return null
        
        // Nimm ERSTEN gültigen Wert nach Einheit
        return validValues.first().first
    }
    
    /**
     * Extrahiert letzten gültigen Wert (von hinten)
     */
    private fun extractLastValidValue(tokens: List<String>): String? {
        // Scans from the end and returns the first token that parses as an acceptable number after
        // cleaning, or null.
        for (i in tokens.indices.reversed()) {
            val cleaned = cleanValueToken(tokens[i])
            val numValue = cleaned.toDoubleOrNull() ?: continue
            
            if (isValidMeasurement(numValue)) {
                return cleaned
            }
        }
        
        return null
    }
    
    /**
     * Bereinigt Wert-Token
     */
    private fun cleanValueToken(token: String): String {
        // Strips comparison signs, tildes and pipes, so "<0.5" becomes "0.5". A minus sign is
        // kept, so "-3" parses but is then rejected as negative.
        return token
            .replace("<", "")
            .replace(">", "")
            .replace("|", "")
            .replace("~", "")
            .replace("\u2264", "")
            .replace("\u2265", "")
            .trim()
    }
    
    /**
     * Filtert zweifelhafte Messwerte
     */
    private fun isValidMeasurement(value: Double): Boolean {
        // Negative Werte, PLZ, Jahreszahlen und zu große Werte verwerfen
        if (value < 0) {
            Log.v(TAG, "        \u2717 negativ: $value")
            return false
        }
        // Together these checks accept only values in [0, 1900) and [2100, 10000). The value 10000
        // itself falls into this first range check, and numbers of 100000 or more fail the last
        // one.
        if (value >= 10000 && value < 100000) {
            Log.v(TAG, "        \u2717 PLZ-Bereich: $value")
            return false
        }
        if (value >= 1900 && value < 2100) {
            Log.v(TAG, "        \u2717 Jahreszahl: $value")
            return false
        }
        if (value > 10000) {
            Log.v(TAG, "        \u2717 zu gro\u00df: $value")
            return false
        }
        
        return true
    }
    
    /**
     * Meta-Zeilen (zu ignorieren)
     */
    private fun isMetaLine(line: String): Boolean {
        // Lines are matched case-insensitively, and only on their start. Because "labor" is one of
        // the prefixes, any line beginning with that word is dropped, even if a catalog alias also
        // starts it.
        val lower = line.lowercase()
        
        val metaPrefixes = listOf(
            "seite", "praxis", "laborblatt", "labor",
            "geb.", "musterweg", "beispielstadt", "mustermann",
            "bezeichnung", "normwert", "einheit", "cut off"
        )
        
        // The second clause catches a table header that names all three columns anywhere in the
        // line, not only at its start.
        return metaPrefixes.any { lower.startsWith(it) } ||
               (lower.contains("bezeichnung") && lower.contains("normwert") && lower.contains("einheit"))
    }
    
    /**
     * Normalisiert Text
     */
    private fun normalize(s: String): String {
        // Umlauts, ß and µ are spelled out first; then every other character outside a-z, 0-9 and
        // whitespace turns into a space. So "Hämoglobin-A1c" becomes "haemoglobin a1c", and other
        // accented letters become spaces too.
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
}
