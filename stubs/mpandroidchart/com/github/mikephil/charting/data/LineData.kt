/* Stand-in for MPAndroidChart's LineData: the data sets a chart draws. */
package com.github.mikephil.charting.data

open class LineData(vararg sets: LineDataSet) {
    val dataSets: MutableList<LineDataSet> = sets.toMutableList()

    /**
     * This only appends, while the library's addDataSet also updates the data's min and max.
     */
    fun addDataSet(set: LineDataSet) { dataSets.add(set) }
}
