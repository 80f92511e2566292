/*
 * Turns extracted lab report text into name, value and unit entries. parse hands each line to
 * parseLine, which either builds a ParsedLabValue or returns null, so headers, blank lines and
 * lines without both a name and a number are dropped.
 */
package com.example.mylabtracker.scan.parser

import com.example.mylabtracker.scan.model.ParsedLabValue

class LabReportParser {

    fun parse(text: String): List<ParsedLabValue> {
        if (text.isBlank()) return emptyList()

        return text
            .lines()
            .mapNotNull(::parseLine)
    }

    private fun parseLine(line: String): ParsedLabValue? {
        val cleanedLine = line.trim()
        if (cleanedLine.isBlank()) return null

        // Lines starting with these header words are skipped; the check is case-sensitive and runs
        // on the trimmed line.
        if (
            cleanedLine.startsWith("Laborbefund") ||
            cleanedLine.startsWith("Patient:") ||
            cleanedLine.startsWith("Geburtsdatum:") ||
            cleanedLine.startsWith("Datum") ||
            cleanedLine.startsWith("Parameter") ||
            cleanedLine.startsWith("Hinweis:")
        ) {
            return null
        }

        val parts = cleanedLine.split(Regex("\\s+"))
        if (parts.size < 2) return null

        // The first token that parses as a number, with a comma read as a decimal point, is the
        // value: "Hämoglobin 13,5 g/dl" gives name "Hämoglobin", value 13.5 and unit "g/dl".
        val valueIndex = parts.indexOfFirst { part ->
            part.replace(",", ".").toDoubleOrNull() != null
        }
        // -1 means there is no number; 0 means the number comes first and leaves no name.
        if (valueIndex <= 0) return null

        val name = parts.subList(0, valueIndex).joinToString(" ")
        val value = parts[valueIndex].replace(",", ".").toDoubleOrNull() ?: return null

        // The unit is kept only if the token has a letter or '/', so "%" yields no unit.
        val unit = parts.getOrNull(valueIndex + 1)
            ?.takeIf { it.any { ch -> ch.isLetter() || ch == '/' } }

        // Trailing text after the unit is checked but not kept as a note.
        parts.drop(valueIndex + 2).joinToString(" ").isBlank()

        return ParsedLabValue(
            name = name,
            value = value,
            unit = unit,
            reference = null,
            rawLine = line
        )
    }
}
