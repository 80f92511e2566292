/* Stand-in for MPAndroidChart's LineDataSet: a series of entries with its line and circle style. */
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.components.YAxis

open class LineDataSet(val entries: List<Entry>, val label: String) {
    var color: Int = Color.BLACK
    /**
     * Nothing clamps this here, while the library keeps the line width between 0 and 10.
     */
    var lineWidth: Float = 1f
    var circleRadius: Float = 4f
    var axisDependency: YAxis.AxisDependency = YAxis.AxisDependency.LEFT
    var isDrawCirclesEnabled = true
        private set
    var isDrawValuesEnabled = true
        private set
    var circleColors: List<Int> = listOf(Color.BLACK)
        private set

    fun setDrawCircles(enabled: Boolean) { isDrawCirclesEnabled = enabled }
    fun setDrawValues(enabled: Boolean) { isDrawValuesEnabled = enabled }
    fun setCircleColor(color: Int) { circleColors = listOf(color) }
    fun setCircleColors(colors: List<Int>) { circleColors = colors }

    /** The circle colour of entry [index]; the colours repeat when there are fewer than entries. */
    fun getCircleColor(index: Int): Int = circleColors[index % circleColors.size]
}
