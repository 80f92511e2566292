/*
 * Holds the state of a lab-value import: OCR text is parsed into candidates against a reference
 * catalog built from the stored lab parameters, and the user then selects candidates and files
 * them under a date. initFromScan loads the catalog, parses in the background and replaces the
 * whole state through applyCandidates. toggleCandidate, assignDateToSelected and undoGroup each
 * read the current state and write back a modified copy, moving candidates between the unassigned
 * list and dated groups. All changes go through _state, which callers see read-only as state.
 */
package com.example.mylabtracker.importflow

import android.app.Application
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.mylabtracker.data.values.LabValueDatabase
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ValueImportViewModel(application: Application) : AndroidViewModel(application) {

    private val _state = MutableStateFlow(ValueImportState())
    val state: StateFlow<ValueImportState> = _state

    private val context = application.applicationContext

    fun initFromScan(rawText: String) {
        Log.e(TAG, "▶ initFromScan() AUFGERUFEN")
        Log.e(TAG, "▶ OCR-Textlänge = ${rawText.length}")
        Log.e(TAG, "▶ State vorher: ${_state.value.unassignedCandidates.size} Kandidaten")

        // The state changes only when this coroutine finishes. If the method is called twice, two
        // coroutines run, and whichever finishes last overwrites the state.
        viewModelScope.launch {
            val startTotal = SystemClock.elapsedRealtime()

            val referenceCatalog = loadReferenceCatalog()

            Log.e(TAG, "▶ ReferenceCatalog geladen: ${referenceCatalog.size} Einträge")

            // Parsing runs off the main thread
            val candidates = withContext(Dispatchers.Default) {
                val start = SystemClock.elapsedRealtime()

                val parser = ScanTextParserV16(referenceCatalog)

                val result = parser.parse(rawText)

                val duration = SystemClock.elapsedRealtime() - start

                Log.e(TAG, "▶ Parser-Klasse: ScanTextParserV16")
                Log.e(TAG, "▶ Parser-Zeit: ${duration} ms")

                result
            }

            Log.e(TAG, "▶ Parser.parse() geliefert: ${candidates.size} Kandidaten")

            // Logs at most the first five candidates, so long scans do not flood the log.
            candidates.take(5).forEachIndexed { i, c ->
                Log.e(
                    TAG,
                    "   Kandidat[$i]: ${c.name} = ${c.value} ${c.unit ?: ""}"
                )
            }

            // Runs after withContext returns, back on the scope's own dispatcher. It discards any
            // earlier selection and groups.
            applyCandidates(candidates)

            val totalDuration =
                SystemClock.elapsedRealtime() - startTotal

            Log.e(TAG, "▶ Gesamt initFromScan Zeit: ${totalDuration} ms")
            Log.e(TAG, "▶ State NACH applyCandidates(): ${_state.value.unassignedCandidates.size} Kandidaten")
        }
    }

    /**
     * Turns each stored parameter into one ReferenceItem. Null fields are dropped by
     * listOfNotNull, so a parameter with no code gets only its German name as an alias.
     */
    private suspend fun loadReferenceCatalog(): List<ScanTextImportService.ReferenceItem> {
        val db = LabValueDatabase.getDatabase(context)
        val params = db.labParameterDao().getAllParametersOnce()

        Log.e(TAG, "▶ DB liefert ${params.size} LabParameter")

        return params.map {
            ScanTextImportService.ReferenceItem(
                canonicalName = it.name_de,
                aliases = listOfNotNull(it.code, it.name_de),
                units = listOfNotNull(it.unit)
            )
        }
    }

    /**
     * The state is rebuilt rather than copied, so no earlier selection or dated group survives a
     * new scan.
     */
    private fun applyCandidates(candidates: List<ImportCandidate>) {
        Log.e(TAG, "▶ applyCandidates() mit ${candidates.size} Kandidaten")

        _state.value = ValueImportState(
            unassignedCandidates = candidates,
            selectedCandidateIds = emptySet(),
            assignedGroups = emptyList()
        )
    }

    /**
     * Toggles membership in the selection: with {"a"} selected, calling with "a" leaves an empty
     * set, and calling with "b" gives {"a","b"}.
     */
    fun toggleCandidate(candidateId: String) {
        val current = _state.value

        _state.value = current.copy(
            selectedCandidateIds = if (candidateId in current.selectedCandidateIds) {
                current.selectedCandidateIds - candidateId
            } else {
                current.selectedCandidateIds + candidateId
            }
        )
    }

    fun assignDateToSelected(date: LocalDate) {
        val current = _state.value

        // Selected ids are matched against the unassigned list, so ids that are not in it are
        // ignored.
        val selected =
            current.unassignedCandidates.filter {
                it.id in current.selectedCandidateIds
            }

        // If nothing matches, the state is left untouched and the current selection is kept.
        if (selected.isEmpty()) {
            Log.e(TAG, "▶ assignDateToSelected(): keine ausgewählten Werte")
            return
        }

        _state.value = current.copy(
            unassignedCandidates = current.unassignedCandidates.filterNot {
                it.id in current.selectedCandidateIds
            },
            assignedGroups = current.assignedGroups +
                    PendingImportGroup(
                        date = date,
                        values = selected
                    ),
            selectedCandidateIds = emptySet()
        )

        Log.e(TAG, "▶ ${selected.size} Werte Gruppe mit Datum $date zugeordnet")
    }

    /**
     * List minus removes only the first group equal to the argument. The group's values are
     * appended at the end of the unassigned list, so their original order is not restored.
     */
    fun undoGroup(group: PendingImportGroup) {
        val current = _state.value

        _state.value = current.copy(
            assignedGroups = current.assignedGroups - group,
            unassignedCandidates = current.unassignedCandidates + group.values,
            selectedCandidateIds = emptySet()
        )

        Log.e(
            TAG,
            "▶ undoGroup(): Gruppe vom ${group.date} mit ${group.values.size} Werten zurückgesetzt"
        )
    }

    companion object {
        private const val TAG = "IMPORT_VM"
    }
}
