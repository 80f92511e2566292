package com.example.mylabtracker.importflow

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import java.time.format.DateTimeFormatter

/**
 * Import-flow LazyColumn content: the assigned groups of the current [ValueImportState] followed by its unassigned
 * candidates.
 */
internal class ValueImportLazyColumnContent(
    private val stateDelegate: State<ValueImportState>,
    private val dateFormatter: DateTimeFormatter,
    private val viewModel: ValueImportViewModel
) : Function1<LazyListScope, Unit> {
    /**
     * Assigned groups are emitted before unassigned candidates, so groups always take the first
     * list indices.
     */
    override fun invoke(LazyColumn: LazyListScope) {
        // When the key provider is null, a null key lets LazyColumn fall back to position-based
        // keys.
        stateDelegate.value.assignedGroups.let { groups ->
            LazyColumn.items(
                count = groups.size,
                key = assignedGroupKey?.let { key -> ValueImportGroupKey(key, groups) },
                contentType = ValueImportGroupContentType(defaultContentType, groups),
                itemContent = ValueImportGroupContent(
                    pendingImportGroups = groups,
                    dateFormatter = dateFormatter,
                    viewModel = viewModel
                )
            )
        }
        // The candidate list is captured here, but each row reads the selected IDs from the state
        // again.
        stateDelegate.value.unassignedCandidates.let { candidates ->
            LazyColumn.items(
                count = candidates.size,
                key = unassignedCandidateKey?.let { key -> ValueImportCandidateKey(key, candidates) },
                contentType = ValueImportCandidateContentType(defaultContentType, candidates),
                itemContent = { index ->
                    val item = candidates[index]
                    ImportCandidateRow(
                        candidate = item,
                        selected = stateDelegate.value.selectedCandidateIds.contains(item.id),
                        onClick = ValueImportCandidateClick(viewModel, item)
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
