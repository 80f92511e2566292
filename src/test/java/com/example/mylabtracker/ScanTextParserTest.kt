/*
 * Checks how ScanTextParserV16 picks parameter values out of single report lines. It uses a
 * two-entry catalogue, Gamma-GT and Glukose, built as reference items.
 */
package com.example.mylabtracker

import com.example.mylabtracker.importflow.ScanTextImportService.ReferenceItem
import com.example.mylabtracker.importflow.ScanTextParserV16
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rules of the parser that reads a scanned report, with the catalogue as the import screen builds it. */
@RunWith(RobolectricTestRunner::class)
class ScanTextParserTest {
    /**
     * Each triple becomes a ReferenceItem whose aliases are both the short code and the full name,
     * so either spelling in the text matches.
     */
    private val parser = ScanTextParserV16(
        listOf(Triple("GGT", "Gamma-GT", "U/l"), Triple("GLU", "Glukose", "mg/dl")).map { (code, name, unit) ->
            ReferenceItem(canonicalName = name, aliases = listOf(code, name), units = listOf(unit))
        }
    )

    /**
     * Reduces each result to name and value, so the assertions ignore units and keep the parser's
     * output order.
     */
    private fun parse(text: String) = parser.parse(text).map { it.name to it.value }

    @Test
    fun theValueBeforeTheUnitIsTakenNotTheRangeAfterIt() {
        assertEquals(listOf("Glukose" to "91"), parse("Glukose 91 mg/dl 70 - 100"))
    }

    @Test
    fun aLineWithTwoParametersGivesEachItsOwnValue() {
        assertEquals(listOf("Glukose" to "98", "Gamma-GT" to "35"), parse("Glukose 98 Gamma-GT 35"))
        // Runs of spaces are cut where they stand in the line, not in its normalized form
        assertEquals(listOf("Gamma-GT" to "35", "Glukose" to "98"), parse("Gamma-GT          35 U/l Glukose 98 mg/dl"))
    }
}
