package com.example.mylabtracker.importflow

import androidx.compose.material3.Text

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import java.time.format.DateTimeFormatter

/**
 * Import-flow LazyColumn content: the assigned groups of the current [ValueImportState] followed by its unassigned
 * candidates.
 */
internal class ValueImportLazyColumnContent(
    private val state: State<ValueImportState>,
    private val dateFormatter: DateTimeFormatter,
    private val viewModel: ValueImportViewModel
) : Function1<LazyListScope, Unit> {
    /**
     * Assigned groups are emitted before unassigned candidates, so groups always take the first
     * list indices.
     */
    override fun invoke(scope: LazyListScope) {
        // Items have no keys, so LazyColumn falls back to position-based keys.
        state.value.assignedGroups.let { groups ->
            scope.items(count = groups.size) { index ->
                val group = groups[index]
                Text("${group.date.format(dateFormatter)}: " + group.values.joinToString(" | ") { "${it.name}: ${it.value}" })
            }
        }
        // The candidate list is captured here, but each row reads the selected IDs from the state
        // again.
        state.value.unassignedCandidates.let { candidates ->
            scope.items(
                count = candidates.size,
                contentType = ValueImportCandidateContentType({ null }, candidates),
                itemContent = { index ->
                    val item = candidates[index]
                    ImportCandidateRow(
                        candidate = item,
                        selected = state.value.selectedCandidateIds.contains(item.id),
                        onToggle = { viewModel.toggleCandidate(item.id) }
                    )
                }
            )
        }
    }
}

/** Resolves the content type of an unassigned candidate row by its list index. */
internal class ValueImportCandidateContentType(
    private val contentType: (ImportCandidate) -> Any?,
    private val items: List<ImportCandidate>
) : Function1<Int, Any?> {
    /**
     * Index is bounded by the count taken from this same list, so it stays in range.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
