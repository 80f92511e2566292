/*
 * Holds German display text for the CRP lab value in one ValueInfo constant: a short description,
 * three interpretation texts for normal, mild and high values, a list of possible causes and a
 * closing note.
 */
package com.example.mylabtracker.ui.values

/**
 * The 0,5 mg/dl limit exists only inside the normalRange text, and nothing here compares measured
 * numbers, so changing the range means editing that sentence.
 */
val CrpValueInfo = ValueInfo(
    key = "CRP",
    title = "CRP – C-reaktives Protein",
    shortDescription = "CRP ist ein Entzündungsmarker im Blut. Er steigt an, wenn im Körper eine Entzündungsreaktion abläuft.",
    interpretation = Interpretation(
        normalRange = "Werte unter 0,5 mg/dl gelten in der Regel als normal und sprechen gegen eine akute Entzündung.",
        mildElevation = "Leicht erhöhte Werte können auf eine milde oder abklingende Entzündung hinweisen und sind oft vorübergehend.",
        highElevation = "Deutlich erhöhte CRP-Werte können auf eine stärkere Entzündungsreaktion hindeuten und sollten ärztlich eingeordnet werden."
    ),
    possibleCauses = listOf(
        "Infektionen (z. B. Erkältungen oder bakterielle Infekte)",
        "Entzündliche Prozesse im Körper",
        "Nach Operationen oder Verletzungen"
    ),
    importantNote = "Ein einzelner erhöhter CRP-Wert ist nicht automatisch gefährlich. Entscheidend sind der zeitliche Verlauf, Begleitsymptome und die ärztliche Gesamteinschätzung."

)
