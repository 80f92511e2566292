/*
 * Turns a key function of index and item into an index-only lookup.
 */
package com.example.mylabtracker.ui.values

private class IndexedItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
