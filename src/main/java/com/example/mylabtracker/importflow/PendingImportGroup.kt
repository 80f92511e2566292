/*
 * Groups candidate values under the single date they are all saved with.
 */
package com.example.mylabtracker.importflow

import java.time.LocalDate

data class PendingImportGroup(
    val date: LocalDate,
    val values: List<ImportCandidate>
)
