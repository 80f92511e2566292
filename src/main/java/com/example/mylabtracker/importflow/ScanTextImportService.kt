package com.example.mylabtracker.importflow

import java.util.UUID
import kotlin.math.max
import kotlin.math.min

/**
 * ScanTextImportService
 *
 * Zweck:
 * - OCR-Text aus Scan-Screen in strukturierte Kandidaten (ImportCandidate) überführen.
 * - Ansatz: robust, deterministisch, ohne ML.
 *
 * Architektur-Hinweis:
 * - Keine UI-Abhängigkeiten (kein ViewModel, kein Compose).
 * - Referenz-Katalog wird extern übergeben.
 *
 * Wichtig:
 * - Diese Extraktion nutzt bewusst "konservative" Heuristiken:
 *   Sie versucht NICHT, Messwerte + Referenzbereiche perfekt zu trennen.
 */
class ScanTextImportService {

    data class ReferenceItem(
        val canonicalName: String,
        val aliases: List<String> = emptyList(),
        val units: List<String> = emptyList()
    ) {
        /**
         * Alle Namen (kanonischer Name + Aliase) für das Matching.
         */
        val allNames: List<String> = listOf(canonicalName) + aliases
    }

    fun extractCandidates(
        rawText: String,
        referenceCatalog: List<ReferenceItem> = emptyList()
    ): List<ImportCandidate> {
        // Blank input returns before any splitting, so no catalog work is done.
        if (rawText.isBlank()) return emptyList()

        // 1) Zeilen bereinigen: Tabs zu Leerzeichen, trimmen, leere Zeilen raus
        val lines = rawText
            .replace('\t', ' ')
            .lines()
            .map { it.trim() }
            .filter { it.isNotBlank() }
            // Meta-Zeilen (Praxis, Patient, Datum, Seite ...) filtern, damit sie nicht als "Bezeichnung/Wert" missinterpretiert werden.
            .filterNot { isClearlyMetaLine(it) }

        if (referenceCatalog.isEmpty()) return emptyList()

        // The catalog is normalized once per call for scoring; each candidate carries the canonical
        // name as the catalog writes it.
        val catalog = referenceCatalog.map { it.normalized() }

        val result = mutableListOf<ImportCandidate>()
        val seenKeys = mutableSetOf<String>()

        // 2) Für jede Zeile prüfen, ob ein Marker/Referenz-Eintrag dabei ist
        //    (oder danach - wir erlauben "Marker in einer Zeile, Wert in der nächsten")
        for (i in lines.indices) {
            val line = lines[i]

            // Only lines that match a reference item start a candidate. A line that holds just a
            // number is reached only through the neighbour lookup below.
            val match = findBestReferenceMatch(line, catalog) ?: continue

            // 3) Versuche Wert/Einheit in derselben Zeile zu finden
            var parsed = extractValueUnitFromLine(line)

            // 4) Falls direkt kein Wert/Einheit: schaue in den nächsten 1-3 Zeilen
            if (parsed == null) parsed = extractFromNeighborLines(lines, i)

            // 5) Validierung: ohne Wert ist der Kandidat unbrauchbar.
            val extracted = parsed ?: continue
            val value = extracted.value
            val unit = extracted.unit
            // This rejects tokens that do not parse and negative numbers. For example, "-5" passes
            // the range check because splitting on "-" leaves one part, and it is dropped here.
            if (!isPlausibleValue(value)) continue

            // Einheit muss zur Referenz passen; fehlt sie, nur wenn die Referenz keine Einheiten definiert.
            if (!unitMatches(unit, match.units)) continue

            val canonical = referenceCatalog[catalog.indexOf(match)].canonicalName

            val key = buildKey(canonical, value, unit)
            // The key compares exact strings, so "45" and "45.0" for the same marker and unit
            // count as two candidates.
            if (!seenKeys.add(key)) continue

            result.add(
                ImportCandidate(
                    UUID.randomUUID().toString(),
                    canonical,
                    value,
                    unit,
                    extracted.referenceGuess
                )
            )
        }

        return result
    }

    // ------------------------------------------------------------
    // Parsing Models / Helpers
    // ------------------------------------------------------------

    private data class Extracted(
        val value: String,
        val unit: String?,
        val referenceGuess: String?
    )

    /**
     * copy() runs the constructor again, so allNames is rebuilt from the normalized name and
     * aliases.
     */
    private fun ReferenceItem.normalized(): ReferenceItem {
        return this.copy(
            canonicalName = canonicalName.normalizeForMatch(),
            aliases = aliases.map { it.normalizeForMatch() },
            units = units.map { it.normalizeUnit() }
        )
    }

    /**
     * Sucht den besten Marker-Treffer in einer Zeile.
     * Score-Logik:
     * - Substring match => hoch
     * - Token-overlap => mittel
     * - sonst Levenshtein-Ähnlichkeit
     */
    private fun findBestReferenceMatch(
        rawLine: String,
        catalog: List<ReferenceItem>
    ): ReferenceItem? {
        val line = rawLine.normalizeForMatch()

        // Wenn die Zeile offensichtlich nur eine Tabellen-Überschrift ist, abbrechen.
        if (looksLikeHeaderRow(line)) return null

        var best: ReferenceItem? = null
        var bestScore = 0

        for (item in catalog) {
            val score = scoreMatch(line, item.allNames)
            // Strict ">" keeps the earliest catalog item when scores tie.
            if (score > bestScore) {
                bestScore = score
                best = item
            }
        }

        // Mindest-Score: sonst ist es zu zufällig.
        return if (bestScore >= 70) best else null
    }

    private fun scoreMatch(line: String, names: List<String>): Int {
        var score = 0
        val tokens = line.split(Regex("\\s+"))
            .filter { it.isNotBlank() }

        for (nameRaw in names) {
            // Catalog names are already normalized here, and normalizing them again leaves them
            // unchanged.
            val name = nameRaw.normalizeForMatch()
            if (name.isBlank()) continue

            // 1) direkter Substring-Treffer (stark)
            if (line.contains(name)) {
                score = max(score, 100)
                // 100 is the highest score, so the weaker checks are skipped for this name.
                continue
            }

            // 2) Token-Overlap: alle Tokens des Namens kommen in der Zeile vor
            val nameTokens = name.split(Regex("\\s+")).filter { it.isNotBlank() }
            if (nameTokens.isNotEmpty()) {
                val overlap = nameTokens.all { tokens.contains(it) }
                if (overlap) {
                    score = max(score, 85)
                    continue
                }
            }

            // 3) grobe Ähnlichkeit: bester einzelner Token
            val similarity = tokens.map { t -> similarityPercent(t, name) }.maxOrNull() ?: 0
            // Each single token is compared against the whole name, so multi-word names score low
            // here and depend on step 4 or on the substring check.
            score = max(score, similarity)

            // 4) Ähnlichkeit der ersten bis zu 3 Tokens als Ganzes
            val head = tokens.take(3).joinToString(" ")
            if (head.isNotBlank()) score = max(score, similarityPercent(head, name))
        }

        return score
    }

    /**
     * Einfache Prozent-Ähnlichkeit via Levenshtein.
     * Reicht für grobes Matching von OCR-Fehlern.
     */
    private fun similarityPercent(a: String, b: String): Int {
        if (a.isBlank() || b.isBlank()) return 0
        val x = a.lowercase()
        val y = b.lowercase()
        if (x == y) return 100

        val dist = editDistance(x, y)
        val maxLen = max(x.length, y.length)
        if (maxLen == 0) return 0
        // Integer truncation applies. For example, distance 1 over length 9 gives (8/9*100) = 88.
        return ((maxLen - dist).toDouble() / maxLen * 100.0).toInt().coerceIn(0, 100)
    }

    private fun editDistance(a: String, b: String): Int {
        // The table has (a.length+1) x (b.length+1) cells, so cost grows with the product of both
        // lengths.
        val dp = Array(a.length + 1) { IntArray(b.length + 1) }
        for (i in 0..a.length) dp[i][0] = i
        for (j in 0..b.length) dp[0][j] = j
        for (i in 1..a.length) {
            for (j in 1..b.length) {
                val cost = if (a[i - 1] == b[j - 1]) 0 else 1
                dp[i][j] = min(
                    dp[i - 1][j] + 1,
                    min(dp[i][j - 1] + 1, dp[i - 1][j - 1] + cost)
                )
            }
        }
        return dp[a.length][b.length]
    }

    /**
     * Try parse a single line: value and unit.
     * Wir bevorzugen Zahlen, denen direkt eine Einheit folgt.
     *
     * Das ist eine bewusste Vereinfachung:
     * - OCR gibt oft "C-reakt. Protein 45 mg/l" ODER "Norm-Wert 1" etc.
     * - Beim Referenzbereich haben wir leider keine zuverlässige Tabellen-Struktur.
     *
     * Zusätzlicher Sicherheitscheck:
     * - Wenn der Token wie ein Referenzbereich "a-b" (z.B. "1.5-2.0") oder eine Grenze ("<5") aussieht, IGNORIEREN.
     */
    private fun extractValueUnitFromLine(lineRaw: String): Extracted? {
        val line = lineRaw.trim()
        if (line.isBlank()) return null
        // Header rows never yield a value, even when they contain digits.
        if (looksLikeHeaderRow(line.normalizeForMatch())) return null

        // Tokenizing in "Spalten-ähnliche" Elemente (OCR Tabellen sind oft eng).
        val tokens = line
            .replace(",", ".")
            .split(Regex("\\s+"))
            .filter { it.isNotBlank() }

        // Wir erlauben mehrere Zahlen in einer Zeile, wählen aber die "messwert-ähnlichste".
        // Heuristik: Einheit-ähnlicher Folge-Token + Zahltoken ist nicht "ref" (z.B. nicht "1.5–2.0").
        val candidateIndices = tokens.indices
            .filter { idx ->
                val t = tokens[idx]
                // Ranges such as "0-5" and limits such as "<5" are excluded before scoring.
                looksLikeNumber(t) && !looksLikeRangeOrLimit(t)
            }

        if (candidateIndices.isEmpty()) return null

        var bestIdx: Int? = null
        var bestScore = -1
        var bestUnit: String? = null

        for (idx in candidateIndices) {
            val next = tokens.getOrNull(idx + 1)
            val prev = tokens.getOrNull(idx - 1)

            // For example, "CRP 45 mg/l 0-5" gives "45" the score 5 (a unit follows) + 2 (short),
            // which is 7.
            var score = 0
            // Wenn direkt eine Einheit folgt => deutlich bevorzugen
            if (next != null && looksLikeUnit(next)) score += 5

            // Leicht bevorzugen, wenn Zahl kurz ist
            if (tokens[idx].length <= 4) score += 2
            else if (tokens[idx].length <= 6) score += 1

            // Leicht benachteiligen, wenn vorher ein Kleiner-Zeichen-Indikator wie "<" da ist
            if (prev != null && prev.contains("<")) score -= 2

            // Strict ">" means the leftmost number wins among equal scores.
            if (score > bestScore) {
                bestScore = score
                bestIdx = idx
                // The unit is recorded only for the winning number.
                bestUnit = if (next != null && looksLikeUnit(next)) next else null
            }
        }

        // bestScore starts at -1, and a number longer than 6 characters after a "<" token with no
        // unit scores -2. When every candidate scores that low, none is chosen and the line yields
        // nothing.
        val valueToken = bestIdx?.let { tokens.getOrNull(it) } ?: return null

        // Referenzbereich-Guess: wir schauen im original line nach typischen Bereich-Mustern.
        val referenceGuess = extractReferenceGuess(lineRaw)

        return Extracted(
            value = valueToken,
            unit = bestUnit,
            referenceGuess = referenceGuess
        )
    }

    /**
     * Wenn wir in derselben Zeile nichts Verwertbares finden, prüfen wir die nächsten 1-3 Zeilen.
     * Das hilft bei OCR, wo Marker-Name und Wert in getrennten Zeilen stehen.
     */
    private fun extractFromNeighborLines(lines: List<String>, index: Int): Extracted? {
        for (forward in 1..3) {
            val pos = index + forward
            // The lookup stops at the end of the list instead of wrapping around.
            if (pos >= lines.size) return null
            val line = lines[pos]

            // Nachbar-Zeilen können selbst Header/Meta-Zeilen sein -> überspringen,
            // sonst wird z.B. "Datum" als Wert genutzt.
            if (isClearlyMetaLine(line)) continue

            // Erste verwertbare Zeile reicht.
            val extracted = extractValueUnitFromLine(line)
            if (extracted != null && !looksLikeHeaderRow(line.normalizeForMatch())) return extracted
        }
        return null
    }

    private fun looksLikeNumber(token: String): Boolean {
        val t = token.trim()
        if (t.isBlank()) return false
        // z.B. 45 | 45.5 | 1,2
        return t.replace(",", ".").toDoubleOrNull() != null
    }

    /**
     * Erkennt Tokens, die typischerweise nicht der gemessene Wert sind:
     * - Referenzbereiche wie "1–2" oder "1-2" bzw. "1-5" etc.
     * - Grenzwerte mit "<" oder ">"
     */
    private fun looksLikeRangeOrLimit(token: String): Boolean {
        val t = token.trim()
        // 1–2 oder 1-2
        if ((t.contains("–") || t.contains("-"))) {
            val parts = t.replace("–", "-")
                .split("-")
                .filter { it.isNotBlank() }
            if (parts.size == 2) {
                val a = parts[0].toDoubleOrNull()
                val b = parts[1].toDoubleOrNull()
                if (a != null && b != null) return true
            }
        }
        // <5 oder >10
        if (t.startsWith("<") || t.startsWith(">")) {
            // Only a number directly attached to the sign counts. A separate "<" token is handled
            // by the -2 penalty during value scoring.
            return t.drop(1).toDoubleOrNull() != null
        }
        return false
    }

    private fun looksLikeUnit(tokenRaw: String): Boolean {
        val t = tokenRaw.normalizeUnit()
        if (t.isBlank()) return false
        // After spaces are removed, any token containing a letter, "%" or "/" counts as a unit,
        // for example "mg/dl", "U/l" or "mmol".
        if (t.contains("%")) return true
        // typische Laborschreibweisen
        if (t.any { it.isLetter() }) return true
        if (t.contains("/")) return true
        return false
    }

    private fun isPlausibleValue(value: String): Boolean {
        val normalized = value.replace(",", ".").toDoubleOrNull() ?: return false
        return normalized >= 0.0
    }

    /**
     * Versucht, einen Referenzbereich aus der Zeile zu extrahieren.
     * Liefert den gefundenen Bereich ohne Leerzeichen zurück.
     */
    private fun extractReferenceGuess(line: String): String? {
        val s = line.replace(",", ".")
        // z.B. 1.5-2.0 oder 0 – 17
        val regex = Regex("\\b(\\d+(\\.\\d+)?)\\s*[–-]\\s*(\\d+(\\.\\d+)?)\\b")
        val m = regex.find(s)
        return m?.value?.replace(" ", "")
    }

    private fun buildKey(marker: String, value: String, unit: String?): String {
        val m = marker.normalizeForMatch()
        val v = value.trim()
        val u = (unit ?: "").trim()
        return "$m|$v|$u"
    }

    /**
     * Grobe Tabellen-Header-Erkennung.
     * Scans enthalten oft "Bezeichnung Normwert Einheit Referenzbereich" o.ä.
     */
    private fun looksLikeHeaderRow(normalizedLine: String): Boolean {
        return normalizedLine.contains("bezeichnung") ||
            normalizedLine.contains("normwert") ||
            normalizedLine.contains("einheit") ||
            normalizedLine.contains("referenz") ||
            normalizedLine.contains("parameter") ||
            normalizedLine.contains("laborblatt") ||
            normalizedLine.contains("laborblatt fuer") ||
            normalizedLine.contains("seite")
    }

    /**
     * Unterstützt das Filtering typischer OCR-Zeilen, die nicht als Messwert/Parameter genutzt werden sollen.
     */
    private fun isClearlyMetaLine(rawLine: String): Boolean {
        val normalized = rawLine.normalizeForMatch()
        // A line made only of symbols normalizes to empty and is treated as meta.
        if (normalized.isBlank()) return true

        // Häufige "Noise" Elemente in Laborblättern
        val metaHints = listOf(
            "praxis",
            "burgstrasse",
            "oberhausen",
            "duisburg",
            "gmbh",
            "laborblatt",
            "patient",
            "geb",
            "seite",
            "datum",
            "laborprofil"
        )

        if (metaHints.any { hint -> normalized.contains(hint) }) return true

        // Datum erkennen (z.B. 01.02.2024)
        if (Regex("\\b\\d{1,2}\\.\\d{1,2}\\.\\d{2,4}\\b").containsMatchIn(rawLine)) return true

        return false
    }

    // ------------------------------------------------------------
    // Normalization Helpers (intern, damit Import robust matcht)
    // ------------------------------------------------------------

    private fun String.normalizeForMatch(): String {
        // 1) lower
        // 2) OCR-typische Varianten entschärfen
        // 3) Leerzeichen bereinigen
        return this.lowercase()
            .replace('µ', 'u')
            .replace("ä", "ae")
            .replace("ö", "oe")
            .replace("ü", "ue")
            .replace("ß", "ss")
            .replace(Regex("[^a-z0-9/\\s\\-]"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()
    }

    private fun String.normalizeUnit(): String {
        return this.lowercase()
            .trim()
            .replace('µ', 'u')
            .replace(" ", "")
    }

    /**
     * Prüft, ob eine Einheit in den Referenz-Einheiten vorkommt.
     * OCR ist oft fehlerhaft, deshalb:
     * - wir matchen normalized
     * - wir akzeptieren kleine Unterschiede per Distanz
     * - wenn Einheit leer, akzeptieren wir nur, wenn Referenz keine Einheiten definiert
     */
    private fun unitMatches(parsedUnit: String?, allowedUnits: List<String>): Boolean {
        // A missing unit is accepted only when the reference item lists no units.
        if (parsedUnit.isNullOrBlank()) return allowedUnits.isEmpty()

        val parsed = parsedUnit.normalizeUnit()
        if (parsed.isBlank()) return allowedUnits.isEmpty()
        // A reference item without units accepts any parsed unit.
        if (allowedUnits.isEmpty()) return true

        return allowedUnits.any { canonicalUnitRaw ->
            val canonical = canonicalUnitRaw.normalizeUnit()
            // The 80 threshold allows one edit in a 5-character unit. For example, "mg/l" against
            // "mg/dl" has distance 1 over 5 characters, which gives 80 and is accepted.
            canonical == parsed || similarityPercent(canonical, parsed) >= 80
        }
    }
}
