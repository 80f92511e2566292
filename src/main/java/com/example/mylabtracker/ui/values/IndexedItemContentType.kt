package com.example.mylabtracker.ui.values

private class IndexedItemContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    // Items carry no content type.
    override fun invoke(index: Int): Any? {
        // Reading the item keeps index bounds checks matching the key function.
        items[index]
        return null
    }
}
