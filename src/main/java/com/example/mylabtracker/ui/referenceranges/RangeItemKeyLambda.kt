/*
 * Turns a key function of index and item into one that takes only the index, by looking up
 * items[it].
 */
package com.example.mylabtracker.ui.referenceranges

class RangeItemKeyLambda(
    private val key: Function2<Int, Any, Any>,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(it: Int): Any {
        return key.invoke(it, items.get(it))
    }
}
