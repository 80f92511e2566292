package com.example.mylabtracker.importflow

import java.util.Locale
import java.util.UUID

/**
 * V5 Parser:
 * - Parameter must be at start of line (after normalization)
 * - Filter out degenerated values/years
 * - Result values are taken from the text right of the unit
 */
class ScanTextParserV5(
    private val referenceCatalog: List<ScanTextImportService.ReferenceItem>
) {
    fun parse(rawText: String): List<ImportCandidate> {
        if (rawText.isBlank() || referenceCatalog.isEmpty()) return emptyList()

        val lines = rawText.lines().map { it.trim() }.filter { it.isNotBlank() }
        val candidates = mutableListOf<ImportCandidate>()

        for (line in lines) {
            if (isMetaLine(line)) continue

            // 1. Find unit to locate result
            val unitMatch = findUnitPosition(line) ?: continue

            // 2. Determine parameter (ONLY look at left of unit)
            val textBeforeUnit = line.substring(0, unitMatch.start).trim()
            // Only an alias at the very start of the text left of the unit counts, so a name in
            // mid-line is ignored.
            val matchedParam = findParameterAtLineStart(textBeforeUnit) ?: continue

            // 3. Result Value (ONLY look at right of unit)
            val textAfterUnit = line.substring(unitMatch.end).replace(",", ".").trim()
            val validValues = extractValidValues(textAfterUnit)

            // Every plausible number right of the unit becomes its own candidate, e.g. "g/dl 14.2
            // 12-16" yields 14.2 and 12.
            for (value in validValues) {
                candidates.add(
                    ImportCandidate(
                        id = UUID.randomUUID().toString(),
                        name = matchedParam.canonicalName,
                        value = value,
                        unit = unitMatch.unit,
                        reference = null
                    )
                )
            }
        }

        return candidates
    }

    private fun findParameterAtLineStart(text: String): ScanTextImportService.ReferenceItem? {
        val normalizedText = normalize(text)
        return referenceCatalog
            .flatMap { item -> item.allNames.filterNot { looksLikeUnit(it) }.map { item to normalize(it) } }
            .filter { (_, alias) -> alias.isNotBlank() }
            .sortedByDescending { (_, alias) -> alias.length }
            .firstOrNull { (_, alias) -> 
                normalizedText.startsWith("$alias ") || normalizedText == alias 
            }
            ?.first
    }

    private data class UnitMatch(val unit: String, val start: Int, val end: Int)

    private fun findUnitPosition(line: String): UnitMatch? {
        val units = listOf("mmol/l", "mg/dl", "mg/l", "g/dl", "g/l", "u/l", "iu/ml", "%", "pg", "fl", "tsd/ul", "mio/ul", "ng/ml")
        // OCR often reads "l" as "1"
        val lower = line.lowercase(Locale.ROOT).replace("1", "l")
        /**
         * List order, not position in the line, picks the unit; "mg/dl" is checked before "g/dl",
         * so the longer unit wins.
         */
        for (unit in units) {
            val index = lower.indexOf(unit)
            if (index >= 0) return UnitMatch(unit, index, index + unit.length)
        }
        return null
    }

    private fun extractValidValues(text: String): List<String> {
        val regex = """-?\d+(\.\d+)?""".toRegex()
        return regex.findAll(text)
            .map { it.value }
            .filter { !it.startsWith("-") } // No negative refs
            .filter { val num = it.toDoubleOrNull(); num != null && num in 0.01..1000.0 } // Plausibility range
            .filter { it.length < 4 || it.toIntOrNull() == null } // Filter years like 2026
            .toList()
    }

    private fun isMetaLine(line: String): Boolean {
        val lower = line.lowercase(Locale.ROOT)
        // Substring match, so any line containing one of these words is skipped.
        val blacklisted = listOf("praxis", "laborblatt", "seite", "geb", "bezeichnung", "normwert", "einheit", "beispielstadt", "ahornallee")
        return blacklisted.any { lower.contains(it) }
    }

    // Checked on the written name, as normalizing drops the slash; short names such as "CRP" are names
    private fun looksLikeUnit(text: String): Boolean {
        return text.contains("/")
    }

    private fun normalize(s: String): String {
        return s.lowercase(Locale.ROOT)
            .replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("ß", "ss").replace("µ", "u")
            .replace(Regex("[^a-z0-9\\s]"), "").trim()
    }
}
