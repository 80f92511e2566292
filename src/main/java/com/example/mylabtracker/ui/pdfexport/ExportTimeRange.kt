/*
 * Enumerates export periods, each with a label and a day count; LAST_YEAR uses 365, and ALL alone
 * has null days.
 */
package com.example.mylabtracker.ui.pdfexport

enum class ExportTimeRange(
    val displayName: String,
    val days: Int?
) {
    LAST_30_DAYS("Letzte 30 Tage", 30),
    LAST_90_DAYS("Letzte 90 Tage", 90),
    LAST_180_DAYS("Letzte 6 Monate", 180),
    LAST_YEAR("Letztes Jahr", 365),
    ALL("Alle Werte", null)
}
