/*
 * Builds a fixed German information entry for hemoglobin from a ValueInfo, with an Interpretation
 * and a list of possible causes.
 */
package com.example.mylabtracker.ui.values

/**
 * The key omits the "(Hb)" suffix that the title carries. The highElevation text covers both
 * raised and lowered values, and possibleCauses mixes causes of both, including anemia for low
 * values.
 */
val HemoglobinValueInfo: ValueInfo = ValueInfo(
    key = "Hämoglobin",
    title = "Hämoglobin (Hb)",
    shortDescription = "Hämoglobin ist ein roter Blutfarbstoff in den roten Blutkörperchen. Er ist dafür verantwortlich, Sauerstoff im Blut zu transportieren.",
    interpretation = Interpretation(
        normalRange = "Werte im Referenzbereich sprechen für eine ausreichende Sauerstofftransportkapazität des Blutes.",
        mildElevation = "Leicht erhöhte Werte können zum Beispiel bei Flüssigkeitsmangel oder körperlicher Anpassung auftreten.",
        highElevation = "Deutlich erhöhte oder erniedrigte Werte sollten ärztlich eingeordnet werden, da sie auf unterschiedliche Ursachen hinweisen können."
    ),
    possibleCauses = listOf(
        "Flüssigkeitsmangel (Dehydratation)",
        "Anpassung an Höhenaufenthalte",
        "Blutarmut (bei niedrigen Werten)",
        "Chronische Erkrankungen"
    ),
    importantNote = "Hämoglobinwerte sollten immer im Zusammenhang mit weiteren Blutwerten und dem individuellen Gesundheitszustand betrachtet werden."
)
