/*
 * Fills a lazy list with one item per ParameterInfo in parameters, and hands each item's UI to
 * ParameterItemBody together with the shared states it receives.
 */
package com.example.mylabtracker.ui.referenceranges

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.example.mylabtracker.data.parameters.LabParameter
import com.example.mylabtracker.data.parameters.ReferenceRange

internal class ParameterItemsContent(
    private val parameters: MutableState<List<ParameterInfo>>,
    private val allParameters: MutableState<List<LabParameter>>,
    private val selectedParameter: MutableState<LabParameter?>,
    private val editableRanges: MutableState<List<ReferenceRange>>,
    private val showSheet: MutableState<Boolean>
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // The list is read once, so the item count and the content lookups work on the same
        // snapshot.
        val list = parameters.value
        // Alle Einträge teilen denselben (leeren) Inhaltstyp
        val defaultContentType: (ParameterInfo) -> Any? = { null }
        // Because key is null, items are identified by their position, so reordering the list
        // moves remembered item state to different rows.
        scope.items(count = list.size, key = null, contentType = object : Function1<Int, Any?> {
            override fun invoke(it: Int): Any? {
                return defaultContentType.invoke(list.get(it))
            }
        }, itemContent = ParameterItemBody(list, allParameters, selectedParameter, editableRanges, showSheet))
    }
}
