package com.example.mylabtracker.ui.medication

// Maps a list index to the key of the item at that index.
class EventListKeyItem2(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items throws IndexOutOfBoundsException before key runs.
        return key(items.get(index))
    }
}
