/*
 * Shows lab measurements as a matrix with one row per parameter name and one column per distinct
 * measurement date, newest first, beside fixed parameter and reference columns.
 * LabValuesMatrixTable groups the values and starts ReferenceRangeLoader for the active profile,
 * handing it a remembered map of reference strings keyed by parameter name. Each row reads that
 * map to show the range and passes it to getValueColor, which tints numeric values that fall
 * outside it. All three header rows and every data row scroll horizontally through one shared
 * ScrollState, so the date columns stay aligned. HeaderCell and DataCell draw the fixed-width
 * cells, and DataCell reports clicks with the value's id.
 */
package com.example.mylabtracker.ui.values

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mylabtracker.data.values.LabValue
import com.example.mylabtracker.data.values.LabValueDatabase
import com.example.mylabtracker.ui.profile.Gender
import com.example.mylabtracker.ui.profile.ProfileManager
import com.example.mylabtracker.ui.theme.MyLabPurple
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

// Konstanten für Tabellen-Layout
private const val COLUMN_WIDTH_DP = 72
/**
 * Header and data cells both take their widths from these constants, so a column keeps the same
 * width in every row, and each date column is VALUE_COLUMN_WIDTH_DP wide.
 */
private const val REF_COLUMN_WIDTH_DP = 80
private const val VALUE_COLUMN_WIDTH_DP = 64

/**
 * onValueClick and onValueLongClick receive a LabValue id and are called only for cells that hold
 * a measurement; onParameterClick receives the parameter name of the tapped row.
 */
@Composable
fun LabValuesMatrixTable(
    values: List<LabValue>,
    gender: Gender? = null,
    onValueClick: (Long) -> Unit = {},
    onParameterClick: (String) -> Unit = {},
    onValueLongClick: (Long) -> Unit = {}
) {
    val context = LocalContext.current
    // remember keeps the database and DAO lookups from running again on each recomposition of the
    // table.
    val database = remember { LabValueDatabase.getDatabase(context) }
    val labParameterDao = remember { database.labParameterDao() }
    // The State object itself is passed to ReferenceRangeLoader, while activeProfile reads through
    // it to key the effect and check for null.
    val activeProfileState = ProfileManager.activeProfile.collectAsState()
    val activeProfile by activeProfileState

    // Cache für geladene Referenzwerte zur Reduzierung von Datenbankabfragen
    val referenceValuesCacheState = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // The State holder goes to the loader, and reading it through this delegate makes the table
    // recompose whenever a new map is assigned; until a name has an entry, its reference cell is
    // blank.
    val referenceValuesCache by referenceValuesCacheState

    // Gruppiere Messwerte nach Parametername und sortiere sie nach Datum absteigend
    val labValuesByName = values
        .groupBy { it.name }
        .mapValues { entry -> entry.value.sortedByDescending { it.date } }

    // Extrahiere alle Messdaten und sortiere sie absteigend (neueste zuerst)
    val allDates = values.map { it.date }
        .distinct()
        .sortedByDescending { it }

    // Formatierer für einheitliches Datumsformat
    val dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yy")

    // Scroll-Zustand für gemeinsames horizontales Scrollen aller Messwertspalten
    val sharedScrollState = rememberScrollState()

    // Referenzwerte bei Änderung des Profils oder der Daten laden
    LaunchedEffect(labValuesByName.keys, activeProfile) {
        // LaunchedEffect compares keys with equals, so the load restarts only when the set of
        // parameter names or the profile changes, not on each new keys set. With no profile
        // nothing loads and the cache keeps its current map.
        if (activeProfile != null) {
            // Lädt Referenzwerte für alle Parameter passend zu Alter und Geschlecht des Profils.
            ReferenceRangeLoader(labValuesByName, activeProfileState, labParameterDao, referenceValuesCacheState).load()
        }
    }

    // Farben aus dem Material Theme verwenden
    val surfaceColor = MaterialTheme.colorScheme.surface
    val surfaceVariantColor = MaterialTheme.colorScheme.surfaceVariant
    val onSurfaceColor = MaterialTheme.colorScheme.onSurface
    val onSurfaceVariantColor = MaterialTheme.colorScheme.onSurfaceVariant

    // The rounded, bordered card holds the fixed headers, a divider and the lazy list of parameter
    // rows.
    Surface(
        modifier = Modifier
            .padding(16.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = surfaceColor,
        border = BorderStroke(2.dp, MyLabPurple),
        shadowElevation = 2.dp
    ) {
        // Each of the three header rows repeats the two fixed-width left cells, so its scrolling
        // part begins at the same horizontal offset as in the data rows.
        Column(modifier = Modifier.padding(12.dp)) {
            // Header-Bereich der Tabelle mit drei Zeilen
            
            // Erste Zeile: Hauptüberschriften (Parameter & Referenz)
            Row {
                // Parameter-Überschrift (feste Breite)
                HeaderCell("Parameter", COLUMN_WIDTH_DP, isMainHeader = true, textColor = onSurfaceColor)

                // Referenzwert-Überschrift (feste Breite)
                HeaderCell("Referenz", REF_COLUMN_WIDTH_DP, isMainHeader = true, textColor = onSurfaceColor)

                // Scrollbare Messwert-Überschriften
                Row(modifier = Modifier.horizontalScroll(sharedScrollState)) {
                    // The count of header cells here equals allDates.size, matching the number of
                    // value cells built in each data row.
                    allDates.forEach { _ ->
                        HeaderCell("Messwert", VALUE_COLUMN_WIDTH_DP, isMainHeader = true, textColor = onSurfaceColor)
                    }
                }
            }

            // Zweite Zeile (Unteruntertiteln)
            Row {
                // Spaltenbreite für den Parameter-Bereich
                HeaderCell("", COLUMN_WIDTH_DP, isMainHeader = false, textColor = onSurfaceColor)
                
                // Referenzwert-Beschreibung
                HeaderCell("Bereich", REF_COLUMN_WIDTH_DP, isMainHeader = false, textColor = onSurfaceColor)

                // Datum-Beschreibung für jede Messwert-Spalte (gleiche Scroll-Position wie Zeile 3)
                Row(modifier = Modifier.horizontalScroll(sharedScrollState)) {
                    allDates.forEach { _ ->
                        HeaderCell("Datum", VALUE_COLUMN_WIDTH_DP, isMainHeader = false, textColor = onSurfaceColor)
                    }
                }
            }
            
            // Dritte Zeile (Untertitel)
            Row {
                // Leere Spalten für korrekte Ausrichtung
                HeaderCell("", COLUMN_WIDTH_DP, isMainHeader = false, textColor = onSurfaceColor)
                HeaderCell("", REF_COLUMN_WIDTH_DP, isMainHeader = false, textColor = onSurfaceColor)

                // Scrollbare Datum-Überschriften
                Row(modifier = Modifier.horizontalScroll(sharedScrollState)) {
                    // Dates show as two-digit day, month and year joined by dots, in the same
                    // newest-first order the data cells use.
                    allDates.forEach { date ->
                        val formattedDate = date.format(dateFormatter)
                        HeaderCell(formattedDate, VALUE_COLUMN_WIDTH_DP, isMainHeader = false, textColor = onSurfaceColor)
                    }
                }
            }

            // Trenner zwischen Header und Datenzeilen
            Divider(
                modifier = Modifier.padding(vertical = 8.dp),
                thickness = 1.dp,
                color = MyLabPurple
            )

            // Datenzeilen mit effizientem Caching durch LazyColumn
            LazyColumn(
                content = {
                    labValuesByName.entries.forEachIndexed { index, entry ->
                        val (parameterName, valuesForParameter) = entry
                        // This is null until the loader has stored an entry for this name, and
                        // then it serves both as the displayed range and as the input for
                        // colouring.
                        val cachedReferenceValue = referenceValuesCache[parameterName]

                        // Alternierende Hintergrundfarben für bessere Lesbarkeit
                        val backgroundColor = if (index % 2 == 0) surfaceColor else surfaceVariantColor

                        // forEachIndexed runs over the whole map while the list content is built,
                        // creating one lazy item per parameter. The index is captured for
                        // striping: index 0 uses surface, 1 uses surfaceVariant, 2 uses surface
                        // again.
                        item {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(backgroundColor)
                                    .padding(vertical = 4.dp)
                            ) {
                                // Spalte für Parametername (feste Breite)
                                Box(
                                    modifier = Modifier
                                        .width(COLUMN_WIDTH_DP.dp)
                                        .clickable { onParameterClick(parameterName) },
                                    contentAlignment = Alignment.CenterStart
                                ) {
                                    Text(
                                        text = parameterName,
                                        color = onSurfaceColor,
                                        fontSize = 12.sp,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1,
                                        softWrap = false
                                    )
                                }

                                // Spalte für Referenzwert (verwendet gecachte Werte) mit fester Breite
                                Box(
                                    modifier = Modifier
                                        .width(REF_COLUMN_WIDTH_DP.dp),
                                    contentAlignment = Alignment.CenterStart
                                ) {
                                    Text(
                                        text = cachedReferenceValue ?: "",
                                        color = onSurfaceVariantColor,
                                        fontSize = 10.sp
                                    )
                                }

                                // Scrollbare Messwerte (mit gemeinsamem ScrollState)
                                Row(modifier = Modifier.horizontalScroll(sharedScrollState)) {
                                    // The loop walks allDates rather than the parameter's own
                                    // values, so every row gets exactly one cell per date column
                                    // even where that parameter was not measured.
                                    allDates.forEach { date ->
                                        val labValueForDate = valuesForParameter.find { it.date == date }
                                        // A missing measurement shows "---", which getValueColor
                                        // cannot parse, so the cell keeps the normal colour.
                                        val valueText = labValueForDate?.value ?: "---"

                                        // Werte farblich markieren, wenn sie außerhalb des Referenzbereichs liegen
                                        val valueColor = getValueColor(valueText, cachedReferenceValue ?: "", onSurfaceColor)

                                        // Empty cells pass id -1, which DataCell treats as
                                        // disabled so that no callback fires for them.
                                        DataCell(
                                            text = valueText,
                                            color = valueColor,
                                            valueId = labValueForDate?.id ?: -1,
                                            onClick = onValueClick,
                                            onLongClick = onValueLongClick,
                                            width = VALUE_COLUMN_WIDTH_DP
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            )
        }
    }
}

/**
 * Headers are bold, single-line and clipped with an ellipsis to the given width, at 12sp for main
 * headers and 9sp for the rest, including the date row.
 */
@Composable
private fun RowScope.HeaderCell(
    text: String,
    width: Int,
    isMainHeader: Boolean = false,
    textColor: Color
) {
    Box(
        modifier = Modifier
            .width(width.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Text(
            text = text,
            color = textColor,
            fontSize = if (isMainHeader) 12.sp else 9.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            softWrap = false
        )
    }
}

/**
 * The trailing lambda is the plain click handler, and both the click and the long press send the
 * same valueId back to the caller.
 */
@Composable
private fun RowScope.DataCell(
    text: String,
    color: Color,
    valueId: Long,
    onClick: (Long) -> Unit,
    onLongClick: (Long) -> Unit,
    width: Int
) {
    Box(
        modifier = Modifier
            .width(width.dp)
            .combinedClickable(
                enabled = valueId > 0,
                onLongClick = { onLongClick(valueId) }
            ) {
                onClick(valueId)
            },
        contentAlignment = Alignment.CenterStart
    ) {
        Text(
            text = text,
            color = color,
            fontSize = 10.sp
        )
    }
}

/**
 * Bestimmt die Farbe für einen Messwert basierend auf dem Referenzbereich.
 * Zu hohe Werte werden rot, zu niedrige Werte blau markiert.
 */
private fun getValueColor(
    valueText: String,
    referenceValue: String,
    normalColor: Color
): Color {
    // The normal colour is returned unless one of the branches below replaces it.
    var resultColor = normalColor

    // Nur numerische Werte können gegen Referenzwerte geprüft werden
    val numericValue = valueText.replace(",", ".").toDoubleOrNull()
    // A comma decimal separator is accepted, so "5,2" is compared as 5.2; text that is not numeric
    // skips every check. The reference string is split on "-", "<" and ">", so "3.6 - 5.4" gives
    // ["3.6", "5.4"] and "< 100" gives ["", "100"].
    if (numericValue != null) {
        // Verschiedene Formate von Referenzwerten unterstützen
        val referenceParts = referenceValue.split("-", "<", ">").map { it.trim() }

        when {
            // Normalbereich mit Minimum und Maximum (z.B. "3.6 - 5.4")
            referenceParts.size >= 2 && referenceParts[0].toDoubleOrNull() != null && referenceParts[1].toDoubleOrNull() != null -> {
                // Only a string with two parseable leading parts reaches this branch. "< 100"
                // never does because its first part is empty, and it falls through to the checks
                // below.
                val lowerBound = referenceParts[0].toDouble()
                val upperBound = referenceParts[1].toDouble()

                // With "3.6 - 5.4", 6.0 turns red and 3.0 turns blue, while 3.6 and 5.4 themselves
                // count as normal because both bounds are inclusive.
                if (numericValue > upperBound) {
                    resultColor = Color(0xFFE57373) // Rot für zu hohe Werte
                } else if (numericValue < lowerBound) {
                    resultColor = Color(0xFF64B5F6) // Blau für zu niedrige Werte
                }
            }
            
            // Obere Grenze (z.B. "< 100")
            referenceValue.contains("<") && referenceParts.last().toDoubleOrNull() != null -> {
                // With "< 100", the parts are ["", "100"], so 100 or more turns red; the limit
                // itself counts as too high.
                if (numericValue >= referenceParts.last().toDouble()) {
                    resultColor = Color(0xFFE57373) // Rot für zu hohe Werte
                }
            }
            
            // Untere Grenze (z.B. "> 10")
            referenceValue.contains(">") && referenceParts.last().toDoubleOrNull() != null -> {
                // With "> 10", 10 or less turns blue, so the limit itself counts as too low.
                if (numericValue <= referenceParts.last().toDouble()) {
                    resultColor = Color(0xFF64B5F6) // Blau für zu niedrige Werte
                }
            }
        }
    }

    // An empty reference string gives [""], so no branch matches and the value keeps the normal
    // colour.
    return resultColor
}
