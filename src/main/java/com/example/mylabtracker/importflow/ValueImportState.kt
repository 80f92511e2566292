/*
 * Holds value-import state; assigning a date needs at least one selected candidate id, and
 * finalizing needs at least one assigned group.
 */
package com.example.mylabtracker.importflow

data class ValueImportState(
    val unassignedCandidates: List<ImportCandidate> = emptyList(),
    val selectedCandidateIds: Set<String> = emptySet(),
    val assignedGroups: List<PendingImportGroup> = emptyList()
) {
    val canAssignDate: Boolean
        get() = selectedCandidateIds.isNotEmpty()

    val canFinalizeImport: Boolean
        get() = assignedGroups.isNotEmpty()
}
