package com.example.mylabtracker.ui.medication

// Maps a list index to the content type of the item at that index.
class MedicationListContentTypeItem1(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items throws IndexOutOfBoundsException before contentType runs.
        return contentType(items.get(index))
    }
}
