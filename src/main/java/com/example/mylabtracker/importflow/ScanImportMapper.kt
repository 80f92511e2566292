/*
 * Turns parsed lab values into import candidates, copying name, unit and reference and converting
 * the value to text with toString.
 */
package com.example.mylabtracker.importflow

import com.example.mylabtracker.scan.model.ParsedLabValue
import java.util.UUID

object ScanImportMapper {

    fun map(parsedValues: List<ParsedLabValue>): List<ImportCandidate> {
        // Each call draws new random UUIDs, so mapping the same list twice gives different ids.
        return parsedValues.map { parsed ->
            ImportCandidate(
                id = UUID.randomUUID().toString(),
                name = parsed.name,
                value = parsed.value.toString(),
                unit = parsed.unit,
                reference = parsed.reference
            )
        }
    }
}
