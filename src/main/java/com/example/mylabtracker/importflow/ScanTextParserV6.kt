package com.example.mylabtracker.importflow

import java.util.Locale
import java.util.UUID
import kotlin.math.max
import kotlin.math.min

/**
 * V6 Parser:
 * Strategy:
 * 1. For each line, find parameter match
 * 2. Use parameter line + following lines
 * 3. In that window, find first plausible numeric token
 * 4. Unit only if the token directly after the value is one
 */
class ScanTextParserV6(
    private val referenceCatalog: List<ScanTextImportService.ReferenceItem>
) {
    fun parse(rawText: String): List<ImportCandidate> {
        if (rawText.isBlank() || referenceCatalog.isEmpty()) return emptyList()

        val lines = rawText.replace("\t", " ").lines().map { it.trim() }.filter { it.isNotBlank() }
        val candidates = mutableListOf<ImportCandidate>()

        for (i in lines.indices) {
            val line = lines[i]
            val paramMatch = findParameterMatch(line) ?: continue

            // Window: Line containing param + up to 3 following lines
            val window = lines.subList(i, min(i + 3, lines.lastIndex).let { max(it, i) + 1 })
            
            // The first plausible number is taken even from a following line, and windows overlap,
            // so one value can serve several parameters.
            val resultValue = extractValueFromWindow(window) ?: continue

            candidates.add(
                ImportCandidate(
                    id = UUID.randomUUID().toString(),
                    name = paramMatch.canonicalName,
                    value = resultValue.value,
                    unit = resultValue.unit,
                    reference = null
                )
            )
        }

        return candidates
    }

    private fun findParameterMatch(line: String): ScanTextImportService.ReferenceItem? {
        val normalizedLine = normalize(line)
        // Catalog order decides, not alias length, and any text containing the alias also
        // matches, across words for an alias of several words.
        return referenceCatalog.find { item ->
            item.allNames.any { alias ->
                val a = normalize(alias)
                normalizedLine.contains(a)
            }
        }
    }

    private data class ValueResult(val value: String, val unit: String?)

    private fun extractValueFromWindow(lines: List<String>): ValueResult? {
        // Take the first plausible number in the window
        for (line in lines) {
            val tokens = tokenize(line)
            for (i in tokens.indices) {
                val token = tokens[i]
                val num = token.toDoubleOrNull()
                if (num != null) {
                    // Check plausibility
                    if (num <= 0 || num > 1000) continue
                    
                    // Check adjacent unit
                    val nextToken = tokens.getOrNull(i + 1)
                    // Only the token right after the number can be the unit, e.g. "5.4 mmol/l"
                    // gives unit "mmol/l".
                    val unit = if (nextToken != null && isUnitToken(nextToken)) nextToken else null
                    
                    return ValueResult(value = token, unit = unit)
                }
            }
        }
        return null
    }

    private fun tokenize(line: String): List<String> {
        // Comma decimals become dots and < or > are dropped, so "<0,5" reads as 0.5.
        return line.replace(",", ".")
            .replace("<", "")
            .replace(">", "")
            .split(Regex("\\s+"))
            .filter { it.isNotBlank() }
    }

    private fun isUnitToken(token: String): Boolean {
        val normalized = token.lowercase(Locale.ROOT)
        return normalized.contains("/") || 
               normalized in listOf("%", "g", "mg", "mmol", "mol", "u", "ul", "iu", "pg")
    }

    private fun normalize(s: String): String {
        return s.lowercase(Locale.ROOT)
            .replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("ß", "ss").replace("µ", "u")
            .replace(Regex("[^a-z0-9\\s]"), "").trim()
    }
}
