/*
 * Turns OCR text from lab sheets into ImportCandidate entries by pairing catalog parameters with
 * numeric values. parse cleans the text into non-blank lines. For each line, findParameterMatch
 * looks for a catalog alias, and extractValueFromLine looks for a number, first on that line and
 * then in up to three following lines. A shared set of consumed line indices keeps a line that
 * supplied a value from being matched again as a parameter. Every candidate gets a fresh random id
 * and a null reference.
 */
package com.example.mylabtracker.importflow

import android.util.Log
import java.util.UUID

/**
 * V8 PARSER - Erkennt Parameter ueber Aliases und sucht Werte inline
 * oder in den naechsten Zeilen (mehrzeilige Formate).
 * 
 * LOGS: Filter auf "ScanParser_V8"
 */
class ScanTextParserV8(
    private val referenceCatalog: List<ScanTextImportService.ReferenceItem>
) {
    
    companion object {
        private const val TAG = "ScanParser_V8"
    }
    
    fun parse(rawText: String): List<ImportCandidate> {
        Log.e(TAG, "═══════════════════════════════════════════════")
        Log.e(TAG, "PARSE GESTARTET")
        Log.e(TAG, "Text: ${rawText.length} Zeichen")
        Log.e(TAG, "Katalog: ${referenceCatalog.size} Parameter")
        Log.e(TAG, "═══════════════════════════════════════════════")
        
        // Blank text or an empty catalog returns an empty list before any line splitting happens.
        if (rawText.isBlank() || referenceCatalog.isEmpty()) {
            Log.e(TAG, "❌ Abbruch: Text oder Katalog leer")
            return emptyList()
        }

        // Tabs become spaces and blank lines are dropped, so indices and the look-ahead offsets
        // below count only non-blank lines.
        val lines = rawText.replace("\t", " ").lines().map { it.trim() }.filter { it.isNotBlank() }
        Log.e(TAG, "Bereinigte Zeilen: ${lines.size}")
        
        val candidates = mutableListOf<ImportCandidate>()
        val processedLineIndices = mutableSetOf<Int>()
        
        for (lineIndex in lines.indices) {
            // Skips lines already consumed as the value line of an earlier parameter.
            if (lineIndex in processedLineIndices) continue
            
            val line = lines[lineIndex]
            val parameterMatch = findParameterMatch(line)
            
            if (parameterMatch == null) continue
            
            // Versuche Wert inline zu finden
            val valueResult = extractValueFromLine(line)
            
            // Example, assuming a catalog alias "kreatinin": the line "Kreatinin 0,9 mg/dl"
            // tokenizes to Kreatinin, 0.9, mg/dl and yields value "0.9" with unit "mg/dl".
            if (valueResult != null) {
                candidates.add(
                    ImportCandidate(
                        id = UUID.randomUUID().toString(),
                        name = parameterMatch.canonicalName,
                        value = valueResult.value,
                        unit = valueResult.unit,
                        reference = null
                    )
                )
                processedLineIndices.add(lineIndex)
                Log.d(TAG, "✓ ${parameterMatch.canonicalName} = ${valueResult.value} ${valueResult.unit ?: ""} (inline)")
            } else {
                // Suche in naechsten 3 Zeilen
                var found = false
                // A following line is taken as the value line even if it names another parameter.
                // Marking it consumed then stops the outer loop from matching it on its own.
                for (offset in 1..3) {
                    val nextLineIndex = lineIndex + offset
                    if (nextLineIndex >= lines.size) break
                    if (nextLineIndex in processedLineIndices) continue
                    
                    val nextLine = lines[nextLineIndex]
                    val nextValueResult = extractValueFromLine(nextLine)
                    
                    if (nextValueResult != null) {
                        candidates.add(
                            ImportCandidate(
                                id = UUID.randomUUID().toString(),
                                name = parameterMatch.canonicalName,
                                value = nextValueResult.value,
                                unit = nextValueResult.unit,
                                reference = null
                            )
                        )
                        processedLineIndices.add(lineIndex)
                        processedLineIndices.add(nextLineIndex)
                        found = true
                        Log.d(TAG, "✓ ${parameterMatch.canonicalName} = ${nextValueResult.value} ${nextValueResult.unit ?: ""} (Zeile +$offset)")
                        break
                    }
                }
                
                if (!found) {
                    Log.v(TAG, "  Parameter ohne Wert: ${parameterMatch.canonicalName}")
                }
            }
        }
        
        Log.e(TAG, "═══════════════════════════════════════════════")
        Log.e(TAG, "PARSE BEENDET: ${candidates.size} Kandidaten")
        Log.e(TAG, "═══════════════════════════════════════════════")
        candidates.forEach { 
            Log.e(TAG, "  → ${it.name}: ${it.value} ${it.unit ?: ""}")
        }
        
        return candidates
    }

    /**
     * Runs three passes in priority order: whole-line equality, alias at the line start, then
     * alias as a whole word. Within each pass, the first item in catalog order wins. Aliases
     * shorter than 4 normalized characters can match only in the first pass, as the entire line.
     */
    private fun findParameterMatch(line: String): ScanTextImportService.ReferenceItem? {
        val normalizedLine = normalize(line)
        
        if (isNonParameterLine(normalizedLine)) {
            return null
        }
        
        // 1. EXAKTER MATCH
        for (item in referenceCatalog) {
            for (alias in item.aliases) {
                if (normalizedLine == normalize(alias)) {
                    return item
                }
            }
        }
        
        // 2. ALIAS-START MATCH: Alias steht am Anfang der Zeile
        for (item in referenceCatalog) {
            for (alias in item.aliases) {
                val normalizedAlias = normalize(alias)
                // The trailing space means the alias must end at a word boundary: "ferritin"
                // matches "ferritin 120" but not "ferritinx". Multi-word aliases can match here.
                if (normalizedAlias.length >= 4 && normalizedLine.startsWith("$normalizedAlias ")) {
                    return item
                }
            }
        }
        
        // 3. WORT MATCH: Alias kommt als ganzes Wort in der Zeile vor
        // Nur fuer Aliases mit >= 4 Zeichen
        val lineWords = normalizedLine.split(Regex("\\s+"))
        // lineWords holds single words, so an alias that contains a space can never match in this
        // pass.
        for (item in referenceCatalog) {
            for (alias in item.aliases) {
                val normalizedAlias = normalize(alias)
                if (normalizedAlias.length >= 4 && lineWords.contains(normalizedAlias)) {
                    return item
                }
            }
        }
        
        return null
    }
    
    /**
     * Receives an already normalized line, so umlauts are expanded and punctuation is already
     * spaces. Lines made only of digits and spaces are rejected. Lines under 3 characters pass
     * only when they equal a normalized alias, so "hb" can pass but "x" cannot.
     */
    private fun isNonParameterLine(line: String): Boolean {
        val lowercase = line.lowercase()
        return lowercase.contains("praxis") ||
               lowercase.contains("laborblatt") ||
               lowercase.contains("seite") ||
               lowercase.contains("normwert") ||
               lowercase.contains("einheit") ||
               lowercase.contains("bezeichnung") ||
               line.matches(Regex("^[\\d,.\\-\\s]+$")) ||
               // Short lines still pass when they are a whole alias, such as "hb"
               (line.length < 3 && referenceCatalog.none { item -> item.aliases.any { normalize(it) == line } })
    }

    /**
     * Returns the first token that parses as a number no greater than 10000 and does not directly
     * follow an all-digit token. The unit is the next token if isUnitToken accepts it. Example:
     * "Leukozyten 6,8 4 10" gives tokens Leukozyten, 6.8, 4, 10. It returns "6.8" with a null
     * unit, because "4" is not a unit.
     */
    private fun extractValueFromLine(line: String): ValueResult? {
        val tokens = tokenize(line)
        
        for (i in tokens.indices) {
            val token = tokens[i]
            val numericValue = token.toDoubleOrNull()
            // Exactly 10000.0 is still accepted. A larger number is skipped, and an integer right
            // after it is skipped too, since that token follows an all-digit one.
            if (numericValue != null && !(numericValue > 10000.0)) {
                // Zahl direkt nach einer Ganzzahl gehoert zu dieser (z.B. Tausendertrennung) und wird uebersprungen
                val isValuePart = i > 0 && tokens[i-1].matches(Regex("\\d+"))
                if (!isValuePart) {
                    val nextToken = tokens.getOrNull(i + 1)
                    val unit = if (nextToken != null && isUnitToken(nextToken)) nextToken else null
                    return ValueResult(value = token, unit = unit)
                }
            }
        }
        return null
    }

    /**
     * Commas become decimal points, and comparison, tilde and hyphen characters become separators.
     * So "<5" yields "5", and "-3" yields "3" without its sign. Tokens of 20 or more characters
     * are dropped.
     */
    private fun tokenize(line: String): List<String> {
        return line
            .replace(",", ".")
            .replace("<", " ")
            .replace(">", " ")
            .replace("≤", " ")
            .replace("≥", " ")
            .replace("~", " ")
            .replace("-", " ")
            .split(Regex("\\s+"))
            .filter { it.isNotBlank() && it.length < 20 }
    }

    /**
     * The check ignores case. Any token containing "/" counts as a unit. Without a slash, only
     * "%", "fl", "pg" and the simple volume and mass units match.
     */
    private fun isUnitToken(token: String): Boolean {
        val lowercase = token.lowercase()
        val knownUnits = setOf(
            "tsd/µl", "tsd/ul", "mio/µl", "mio/ul",
            "g/dl", "mg/dl", "mmol/l", "mmol/mol",
            "u/l", "iu/ml", "µiu/ml", "uiu/ml",
            "ml/min", "%", "fl", "pg"
        )
        if (knownUnits.contains(lowercase)) return true
        if (lowercase.contains("/")) return true
        val simpleUnits = setOf("u", "g", "l", "ml", "µl", "ul")
        if (simpleUnits.contains(lowercase)) return true
        return false
    }

    /**
     * Example: "Hämoglobin (HbA1c)" becomes "haemoglobin hba1c". Any other non-ASCII letter, such
     * as an accented vowel, turns into a space.
     */
    private fun normalize(s: String): String =
        s.lowercase()
            .replace("ä", "ae")
            .replace("ö", "oe")
            .replace("ü", "ue")
            .replace("ß", "ss")
            .replace("µ", "u")
            .replace(Regex("[^a-z0-9\\s]"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()

    /**
     * value is the token text with a dot as the decimal separator, not a parsed number.
     */
    private data class ValueResult(
        val value: String,
        val unit: String?
    )
}
