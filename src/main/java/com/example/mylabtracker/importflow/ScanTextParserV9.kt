/*
 * Turns scanned lab-report text into import candidates by matching the start of each line against
 * a catalog of parameter aliases. The constructor builds an index keyed by the first normalized
 * word of each alias. parse walks the trimmed lines, drops header and footer lines and hands each
 * remaining line to parseTableRowFast. That method picks the longest matching alias, strips the
 * name from the raw line, tokenizes the rest and keeps up to two numbers as values.
 */
package com.example.mylabtracker.importflow

import android.util.Log
import java.util.Locale
import java.util.UUID

class ScanTextParserV9(
    referenceCatalog: List<ScanTextImportService.ReferenceItem>
) {

    private data class AliasEntry(
        val aliasNorm: String,
        val firstToken: String,
        val parameter: ScanTextImportService.ReferenceItem
    )

    /**
     * Built once at construction, with each list sorted longest alias first, which the lookup in
     * parseTableRowFast relies on.
     */
    private val aliasByFirstToken: Map<String, List<AliasEntry>> = buildAliasIndex(referenceCatalog)

    fun parse(rawText: String): List<ImportCandidate> {
        Log.e(TAG, "PARSE START (V9.2)")
        Log.e(TAG, "Textlänge=${rawText.length}, IndexKeys=${aliasByFirstToken.size}")

        if (rawText.isBlank() || aliasByFirstToken.isEmpty()) {
            Log.e(TAG, "Abbruch: leerer Text oder leerer Katalog")
            return emptyList()
        }

        val lines = rawText
            .lines()
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .take(MAX_LINES)

        val out = ArrayList<ImportCandidate>()

        for (line in lines) {
            // The cap is checked before each row, and one row can add two candidates, so the
            // result can hold up to 81 entries.
            if (out.size >= MAX_RESULTS) break

            // Header/Footer hart raus
            if (isHeaderOrFooter(line)) continue

            val candidates = parseTableRowFast(line) ?: continue
            if (candidates.isNotEmpty()) {
                out.addAll(candidates)
            }
        }

        Log.e(TAG, "PARSE ENDE: ${out.size} Kandidaten")
        out.take(5).forEach {
            Log.e(TAG, "  → ${it.name}: ${it.value} ${it.unit ?: ""}")
        }

        return out
    }

    // =========================================================
    // 1 Zeile → 0..2 Kandidaten
    // =========================================================

    private fun parseTableRowFast(line: String): List<ImportCandidate>? {
        val norm = fastNormalize(line)
        if (norm.isBlank()) return null

        val firstToken = norm.substringBefore(' ', norm)
        // Looking up by first word and then testing startsWith on the sorted list yields the
        // longest alias that prefixes the line. The test does not require the alias to end on a
        // word boundary.
        val entries = aliasByFirstToken[firstToken] ?: return null

        // Best match: längster aliasNorm, mit dem norm beginnt
        val best = entries.firstOrNull { norm.startsWith(it.aliasNorm) } ?: return null

        // The cut works on the unnormalized line, so it uses the raw aliases rather than
        // aliasNorm. If none of them prefixes the raw text, the whole line, name included, goes on
        // to tokenizing.
        val valuesPart = cutOffParameterFromOriginal(line, best.parameter)
        if (valuesPart.isBlank()) return null

        val tokens = tokenizeTableRow(valuesPart)
        val measured = extractMeasuredValues(tokens, best.parameter)
        if (measured.isEmpty()) return null

        return measured
    }

    /**
     * Entfernt den Parameter-Namen am Anfang, unabhängig von Groß/Klein.
     * Nutzt nur die bekannten Aliase des Parameters.
     */
    private fun cutOffParameterFromOriginal(
        originalLine: String,
        parameter: ScanTextImportService.ReferenceItem
    ): String {
        val orig = originalLine.trimStart()
        val low = orig.lowercase(Locale.ROOT)

        val prefixes = parameter.aliases
            .asSequence()
            .map { it.trim() }
            .filter { it.length >= 2 }
            .toList()

        for (p in prefixes) {
            val pl = p.lowercase(Locale.ROOT)
            if (low.startsWith(pl)) {
                return orig.substring(p.length).trim()
            }
        }

        return orig
    }

    /**
     * Nimmt die letzten max. 2 Zahlen als Messwerte.
     * Einheit = direkt folgendes Einheiten-Token, sonst erste Einheit des Parameters.
     */
    private fun extractMeasuredValues(
        tokens: List<String>,
        parameter: ScanTextImportService.ReferenceItem
    ): List<ImportCandidate> {

        // alle “scharfen” Zahlen finden
        val nums = ArrayList<Pair<Int, String>>()
        for (i in tokens.indices) {
            val t = tokens[i]
            val cleaned = t.replace("<", "").replace(">", "")
            // '<' and '>' are stripped before parsing, so "<5" reads as 5. Tokens that are not
            // plain numbers, such as "12-16" or "g/dl", are dropped here.
            val v = cleaned.toDoubleOrNull() ?: continue

            // Bereiche wie 12-16, zu große Werte und Jahre blocken wir
            if (t.contains("-") && !t.startsWith("-")) continue
            // A limit such as "<5" after a value is its reference bound, not a second value
            if ((t.startsWith("<") || t.startsWith(">")) && nums.isNotEmpty()) continue
            // Values above 10000 and any value from 1900 to 2100 inclusive are dropped, so a real
            // result of 2000 is lost along with year tokens.
            if (v > 10000.0) continue
            if (v in 1900.0..2100.0) continue

            nums.add(i to cleaned)
        }

        if (nums.isEmpty()) return emptyList()

        val out = ArrayList<ImportCandidate>(2)

        // letzte max. 2 Werte
        val lastTwo = nums.takeLast(2)

        // With tokens "14.2", "g/dl", "13.8", this gives two candidates: 14.2 with "g/dl", and
        // 13.8 with the parameter's first catalog unit (or null if it has none), because no token
        // follows it.
        for ((idx, num) in lastTwo) {
            val nextToken = tokens.getOrNull(idx + 1)

            val unit = when {
                nextToken != null && isUnitToken(nextToken) -> nextToken
                else -> parameter.units.firstOrNull()
            }

            out.add(
                ImportCandidate(
                    id = UUID.randomUUID().toString(),
                    name = parameter.canonicalName,
                    value = num,
                    unit = unit,
                    null
                )
            )
        }

        return out
    }

    // =========================================================
    // Helpers
    // =========================================================

    private fun tokenizeTableRow(text: String): List<String> {
        // Komma → Punkt, dann an Whitespace splitten
        val out = ArrayList<String>(16)
        val sb = StringBuilder()
        // For example, "4,5 mmol/l" gives "4.5" and "mmol/l". Runs of whitespace produce no empty
        // tokens.
        for (ch in text.replace(",", ".")) {
            if (ch.isWhitespace()) {
                if (sb.isNotEmpty()) {
                    out.add(sb.toString())
                    sb.setLength(0)
                }
            } else {
                sb.append(ch)
            }
        }
        if (sb.isNotEmpty()) out.add(sb.toString())
        return out
    }

    private fun isHeaderOrFooter(line: String): Boolean {
        val low = line.lowercase(Locale.ROOT)
        // Matching is by substring, so any line containing one of these words anywhere, even
        // inside a longer word, is skipped before alias lookup.
        return listOf(
            "praxis", "labor", "seite", "datum", "bezeichnung", "normwert",
            "einheit", "laborblatt", "musterweg"
        ).any { low.contains(it) }
    }

    private fun isUnitToken(token: String): Boolean {
        val t = token.lowercase(Locale.ROOT)
        // Any token with a slash counts as a unit, such as "ng/ml", even when it is not in the
        // list below.
        if (t.contains("/")) return true

        return setOf(
            "%", "fl", "pg",
            "g/dl", "mg/dl", "mg/l", "mmol/l", "mmol/mol", "u/l", "iu/ml",
            "µl", "ul", "ml/min",
            "u", "g", "l", "ml"
        ).contains(t)
    }

    private fun buildAliasIndex(
        referenceCatalog: List<ScanTextImportService.ReferenceItem>
    ): Map<String, List<AliasEntry>> {
        val tmp = HashMap<String, MutableList<AliasEntry>>()

        for (p in referenceCatalog) {
            for (a in p.aliases) {
                // Aliases shorter than three normalized characters, or whose first word is one
                // character, are left out of the index and can never match. For example, "Vitamin
                // D3" is stored under the key "vitamin".
                val n = fastNormalize(a)

                // sehr kurze Aliase raus
                if (n.length < 3) continue

                val first = n.substringBefore(' ', n)

                if (first.length < 2) continue

                tmp.getOrPut(first) { ArrayList() }
                    .add(AliasEntry(aliasNorm = n, firstToken = first, parameter = p))
            }
        }

        // längste Aliase zuerst pro Key
        return tmp.mapValues { it.value.sortedByDescending { e -> e.aliasNorm.length } }
    }

    private fun fastNormalize(input: String): String {
        val sb = StringBuilder(input.length + 8)

        // Starting as true suppresses a leading space. After transliteration, every character
        // outside a–z and 0–9, including other accented letters and punctuation, becomes at most
        // one space, so "HbA1c (%)" gives "hba1c".
        var lastWasSpace = true
        fun appendSpace() {
            if (!lastWasSpace) {
                sb.append(' ')
                lastWasSpace = true
            }
        }

        for (ch in input) {
            val c = ch.lowercaseChar()
            when (c) {
                'ä' -> { sb.append("ae"); lastWasSpace = false }
                'ö' -> { sb.append("oe"); lastWasSpace = false }
                'ü' -> { sb.append("ue"); lastWasSpace = false }
                'ß' -> { sb.append("ss"); lastWasSpace = false }
                'µ' -> { sb.append('u'); lastWasSpace = false }

                in 'a'..'z', in '0'..'9' -> {
                    sb.append(c)
                    lastWasSpace = false
                }

                else -> {
                    if (c.isWhitespace()) appendSpace()
                    else appendSpace()
                }
            }
        }

        return sb.toString().trim()
    }

    companion object {
        private const val TAG = "ScanParser_V9"
        private const val MAX_LINES = 350
        private const val MAX_RESULTS = 80
    }
}
