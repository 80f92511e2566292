/*
 * Turns pasted lab-report text into named measurement candidates, one per line where a number and
 * a unit or reference range appear together. Each non-blank line is normalized and first tried as
 * a one-line "name value unit reference" entry; failing that, a value-and-unit line is paired with
 * a name line just above it. Every candidate is scored by keyword and shape heuristics, kept only
 * at or above the threshold, and finally deduplicated. Helpers are stateless, so one instance can
 * parse any number of texts.
 */
package com.example.mylabtracker.importflow

import java.util.Locale
import java.util.UUID

// StructuredLabParser extracts lab value candidates from raw text only when a value is clearly present.
// Candidates are scored and dropped below the threshold to suppress false positives.
class StructuredLabParser(
    private val scoreThreshold: Int = 7,
    private val contextWindowUp: Int = 2
) {

    fun parse(rawText: String): List<ImportCandidate> {
        // Blank input returns an empty list; blank lines are removed here, so the look-up window
        // later counts only non-blank lines.
        if (rawText.isBlank()) return emptyList()
        val lines = rawText
            .replace("\u00A0", " ")
            .lines()
            .map { it.trim() }
            .filter { it.isNotBlank() }

        val scored = mutableListOf<ScoredCandidate>()

        for (i in lines.indices) {
            val line = normalizeLine(lines[i])
            // Header lines are matched by prefix, so "Patient: ..." is dropped but a name that
            // merely contains "patient" is not.
            if (shouldSkipLine(line) || looksLikeDateLine(line)) continue

            val inlineParts = parseInlineCandidate(line)
            if (inlineParts != null) {
                val score = scoreInline(inlineParts, line)
                if (score >= scoreThreshold) {
                    scored.add(ScoredCandidate(inlineParts.toImportCandidate(), score))
                }
                // A line that parses inline is never retried as a value-only line, even when its
                // score falls below the threshold.
                continue
            }

            val valueOnly = parseValueOnlyLine(line)
            if (valueOnly != null) {
                val nameIndex = findNameLineAbove(lines, i, contextWindowUp)
                if (nameIndex != null) {
                    val nameLine = normalizeLine(lines[nameIndex])
                    // A name line found by findNameLineAbove already passed shouldSkipLine, so
                    // this check does not change the result.
                    if (shouldSkipLine(nameLine)) continue
                    val multi = CandidateParts(
                        name = sanitizeName(nameLine),
                        value = valueOnly.value,
                        unit = valueOnly.unit,
                        reference = valueOnly.reference
                    )
                    // The unit is always present here and the name line always has letters, so the
                    // base is 5 + 2 = 7, which meets the default threshold before any penalties.
                    val scoreMulti = scoreMultiline(multi, nameLine, line)
                    if (scoreMulti >= scoreThreshold) {
                        scored.add(ScoredCandidate(multi.toImportCandidate(), scoreMulti))
                    }
                }
            }
        }

        // Deduplicate by normalized key, keeping the highest-scored candidate.
        val unique = LinkedHashMap<String, ScoredCandidate>()
        // sortedByDescending is stable, so among equal scores the earlier line wins; the result is
        // ordered by score, not by position in the text.
        scored.sortedByDescending { it.score }.forEach { candidate ->
            val key = "${candidate.candidate.name.lowercase()}|${candidate.candidate.value}|${candidate.candidate.unit.orEmpty()}"
            if (!unique.containsKey(key)) {
                unique[key] = candidate
            }
        }

        return unique.values.map { it.candidate }
    }

    private data class CandidateParts(
        val name: String,
        val value: String,
        val unit: String?,
        val reference: String?
    ) {
        /**
         * Each call draws a fresh random id, so repeated parses of the same text yield different
         * ids.
         */
        fun toImportCandidate(): ImportCandidate {
            return ImportCandidate(
                id = UUID.randomUUID().toString(),
                name = name,
                value = value,
                unit = unit,
                reference = reference
            )
        }
    }

    private data class ValueOnlyParts(
        val value: String,
        val unit: String,
        val reference: String?
    )

    private data class ScoredCandidate(
        val candidate: ImportCandidate,
        val score: Int
    )

    /**
     * Everything before the first numeric token becomes the name, e.g. "Hb 13,5 g/dl 12-16" gives
     * name "Hb", value "13.5", unit "g/dl", reference "12-16".
     */
    private fun parseInlineCandidate(line: String): CandidateParts? {
        val tokens = tokenize(line)
        if (tokens.size < 2) return null

        val valueIndex = findMeasurementValueIndex(tokens) ?: return null
        val nameTokens = tokens.subList(0, valueIndex)
        val name = sanitizeName(nameTokens.joinToString(" "))
        if (!isPlausibleName(name)) return null

        val value = normalizeNumber(tokens[valueIndex]) ?: return null
        val unitToken = tokens.getOrNull(valueIndex + 1)
        val unit = unitToken?.takeIf { looksLikeUnit(it) }
        val reference = extractReferenceFromTokens(tokens, valueIndex + 1)

        /**
         * A bare number after a name is rejected; a unit or a reference range must follow it.
         */
        if (unit == null && reference == null) return null
        return CandidateParts(
            name = name,
            value = value,
            unit = unit,
            reference = reference
        )
    }

    private fun parseValueOnlyLine(line: String): ValueOnlyParts? {
        val tokens = tokenize(line)
        if (tokens.isEmpty()) return null

        val valueIndex = findMeasurementValueIndex(tokens) ?: return null
        val value = normalizeNumber(tokens[valueIndex]) ?: return null
        val unitToken = tokens.getOrNull(valueIndex + 1)
        val unit = unitToken?.takeIf { looksLikeUnit(it) } ?: return null
        val reference = extractReferenceFromTokens(tokens, valueIndex + 1)
        // Drops lines such as "Referenz 10 mg/l <20", which describe a range, unless a "+" or
        // "ergebnis" marks them as a result.
        if (containsReferenceKeywords(line) && reference != null && !containsMeasurementHints(line)) {
            return null
        }
        return ValueOnlyParts(value, unit, reference)
    }

    // Searches upwards from the value line, nearest line first.
    private fun findNameLineAbove(lines: List<String>, fromIndex: Int, windowUp: Int): Int? {
        // With the default window of 2, only the two preceding non-blank lines are checked.
        val start = (fromIndex - windowUp).coerceAtLeast(0)
        for (i in (fromIndex - 1) downTo start) {
            val candidate = normalizeLine(lines[i])
            if (candidate.isBlank() || shouldSkipLine(candidate) || looksLikeDateLine(candidate)) continue
            // Lines holding any standalone number are rejected as names, so a previous value line
            // is never taken as the name of the next one.
            if (!containsLetters(candidate) || containsStandaloneMeasurementNumber(candidate)) continue
            if (isPlausibleName(sanitizeName(candidate))) return i
        }
        return null
    }

    private fun scoreInline(parts: CandidateParts, fullLine: String): Int {
        // With default threshold 7, a unit and a reference give 6 + 1 = 7; unit alone needs a "+"
        // or "ergebnis" hint, and without a unit the best is 4 + 1 + 1 = 6, which never passes.
        var score = if (parts.unit != null) 6 else 4
        if (parts.reference != null) score += 1
        // containsReferenceKeywords matches the bare substring "ref", and a name matching it
        // usually also hits containsBadNameTokens, costing up to 10 points.
        if (containsReferenceKeywords(parts.name)) score -= 6
        if (containsBadNameTokens(parts.name)) score -= 4
        if (containsMeasurementHints(fullLine)) score += 1
        if (looksLikePureReferenceLine(fullLine)) score -= 6
        return score
    }

    private fun scoreMultiline(parts: CandidateParts, nameLine: String, valueLine: String): Int {
        var score = if (parts.unit != null) 5 else 2
        if (parts.reference != null) score += 1
        if (containsLetters(nameLine)) score += 2
        if (containsBadNameTokens(parts.name)) score -= 4
        if (containsReferenceKeywords(parts.name)) score -= 6
        if (containsMeasurementHints(valueLine)) score += 1
        if (looksLikePureReferenceLine(valueLine)) score -= 6
        if (looksLikeDateLine(valueLine)) score -= 10
        return score
    }

    private fun tokenize(line: String): List<String> {
        // Commas and semicolons act as token separators, like whitespace, but for a decimal comma
        // such as "5,4", which becomes "5.4".
        return line
            .replace("(\\d),(\\d)".toRegex(), "$1.$2")
            .replace("[,;]".toRegex(), " ")
            .split("\\s+".toRegex())
            .filter { it.isNotBlank() }
    }

    private fun normalizeLine(line: String): String {
        return line
            .replace("\u00B5", "u")
            .replace("\u03BC", "u")
            .replace("\u2013", "-")
            .replace("\u2014", "-")
            .trim()
    }

    private fun normalizeNumber(token: String): String? {
        val normalized = token
            .replace("(", "")
            .replace(")", "")
            .replace("+", "")
            .replace("*", "")
            .trim()

        val number = normalized.replace(",", ".").toDoubleOrNull() ?: return null
        return if (number % 1.0 == 0.0) "${number.toInt()}" else number.toString()
    }

    private fun findMeasurementValueIndex(tokens: List<String>): Int? {
        // Skips dates, ranges and "<"/">" comparator tokens so that "<5" or "4.0-10.0" is never
        // taken as the measured value; the same characters are stripped as in normalizeNumber, so
        // a chosen token also normalizes.
        return tokens.indexOfFirst { token ->
            !looksLikeDateToken(token) &&
                !looksLikeRangeToken(token) &&
                !token.startsWith("<") &&
                !token.startsWith(">") &&
                token.replace(",", ".")
                    .replace("(", "")
                    .replace(")", "")
                    .replace("+", "")
                    .replace("*", "")
                    .toDoubleOrNull() != null
        }.takeIf { it >= 0 }
    }

    /**
     * The result is true for any token of two or more characters containing a letter, because the
     * last alternative repeats the outer letter check: "mg/dl" and "U" pass only if not single
     * letters, so "U" is false and "%" alone is false.
     */
    private fun looksLikeUnit(token: String): Boolean {
        val value = token.lowercase(Locale.ROOT)
        if (value.length <= 1) return false
        if (value.any { it.isLetter() }) {
            return value.contains("/") || value.contains("%") || value.endsWith("l") || value.endsWith("dl") ||
                value.contains("u/") || value.contains("g/") || value.contains("mg/") || value.contains("mmol") ||
                value.contains("tsd") || value.contains("g/l") || value == "u" || value == "ul" ||
                value.any { it.isLetter() }
        }
        return false
    }

    private fun extractReferenceFromTokens(tokens: List<String>, startIndex: Int): String? {
        val builder = StringBuilder()
        // Every range or comparator token after the value is collected, even when other tokens lie
        // between them, joined by single spaces.
        for (i in startIndex until tokens.size) {
            val token = tokens[i]
            if (looksLikeRangeToken(token) || token.startsWith("<") || token.startsWith(">")) {
                if (builder.isNotEmpty()) builder.append(" ")
                builder.append(token)
            }
        }
        return builder.toString().trim().takeIf { it.isNotBlank() }
    }

    private fun sanitizeName(name: String): String {
        return name
            .replace("\\s+".toRegex(), " ")
            .replace(":", "")
            .trim()
    }

    /**
     * Rejects names shorter than three characters and names with report words such as "Normwert"
     * or "Datum", matched case-insensitively anywhere in the name.
     */
    private fun isPlausibleName(name: String): Boolean {
        if (name.isBlank()) return false
        if (!containsLetters(name)) return false
        if (name.length < 3) return false
        val lowered = name.lowercase(Locale.ROOT)
        if (lowered.contains("normwert") || lowered.contains("referenz") || lowered.contains("ref.")) return false
        if (lowered.contains("hinweis") || lowered.contains("laborblatt") || lowered.contains("patient")) return false
        if (lowered.contains("datum")) return false
        return true
    }

    private fun shouldSkipLine(line: String): Boolean {
        val lowered = line.lowercase(Locale.ROOT)
        return listOf(
            "labor", "patient", "name", "geb", "geb.", "adresse", "auftrag", "laborblatt",
            "mvz", "hausarzt", "seite", "telefon", "fax", "email"
        ).any { lowered.startsWith(it) }
    }

    private fun containsLetters(s: String): Boolean {
        return s.any { it.isLetter() }
    }

    /**
     * The regex backreference \1 enforces the rule in the comment below.
     */
    private fun looksLikeDateLine(line: String): Boolean {
        // Both separators must match, so a range such as "4.0-10.0" is not a date.
        return line.contains(Regex("\\b\\d{1,2}([./-])\\d{1,2}\\1\\d{2,4}\\b"))
    }

    private fun looksLikeDateToken(token: String): Boolean {
        return token.matches(Regex("^\\d{1,2}([./-])\\d{1,2}\\1\\d{2,4}$"))
    }

    private fun looksLikeRangeToken(token: String): Boolean {
        // Both numbers may use a dot or comma decimal, e.g. "3,5-5,1", though tokenize has already
        // turned most decimal commas into dots.
        return token.matches(Regex("^\\d+(?:[.,]\\d+)?\\s*-\\s*\\d+(?:[.,]\\d+)?$"))
    }

    private fun containsStandaloneMeasurementNumber(line: String): Boolean {
        return findMeasurementValueIndex(tokenize(line)) != null
    }

    /**
     * Broader than containsBadNameTokens: any occurrence of "ref" or "norm" counts.
     */
    private fun containsReferenceKeywords(text: String): Boolean {
        val lowered = text.lowercase(Locale.ROOT)
        return lowered.contains("norm") || lowered.contains("referenz") || lowered.contains("ref")
    }

    private fun containsBadNameTokens(text: String): Boolean {
        val lowered = text.lowercase(Locale.ROOT)
        return listOf("normwert", "referenz", "ref.", "bereich", "hinweis", "wert", "einheit").any { lowered.contains(it) }
    }

    private fun looksLikePureReferenceLine(line: String): Boolean {
        val lowered = line.lowercase(Locale.ROOT)
        val hasRange = lowered.contains(Regex("\\d+(?:[.,]\\d+)?\\s*-\\s*\\d+(?:[.,]\\d+)?"))
        val hasComparator = lowered.contains("<") || lowered.contains(">")
        // Only lines with no letters at all count, e.g. "12-16" or "< 5".
        return (hasRange || hasComparator) && !containsLetters(lowered)
    }

    private fun containsMeasurementHints(line: String): Boolean {
        val lowered = line.lowercase(Locale.ROOT)
        // Any "+" anywhere counts, so the "(+)" check is covered by it as well.
        return lowered.contains("(+)") || lowered.contains("(*)") || lowered.contains("ergebnis") || lowered.contains("+")
    }
}
