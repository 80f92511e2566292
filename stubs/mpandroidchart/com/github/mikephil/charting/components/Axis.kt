/* Stand-ins for MPAndroidChart's axes and limit lines. */
package com.github.mikephil.charting.components

import android.graphics.Color
import android.graphics.DashPathEffect

open class AxisBase {
    /**
     * Plain fields here; in MPAndroidChart, setting a bound fixes it against automatic range
     * calculation.
     */
    var axisMinimum: Float = 0f
    var axisMaximum: Float = 1f
    val limitLines = mutableListOf<LimitLine>()

    fun addLimitLine(line: LimitLine) { limitLines.add(line) }
    fun removeAllLimitLines() { limitLines.clear() }
}

class XAxis : AxisBase()

class YAxis : AxisBase() {
    enum class AxisDependency { LEFT, RIGHT }
}

/** A line across the chart at [limit] on its axis. */
class LimitLine(val limit: Float, val label: String) {
    var lineColor: Int = Color.RED
    var lineWidth: Float = 1f
    var textColor: Int = Color.BLACK
    var textSize: Float = 10f
    var labelPosition: LimitLabelPosition = LimitLabelPosition.RIGHT_TOP
    var dashEffect: DashPathEffect? = null
        private set

    fun enableDashedLine(lineLength: Float, spaceLength: Float, phase: Float) {
        dashEffect = DashPathEffect(floatArrayOf(lineLength, spaceLength), phase)
    }

    enum class LimitLabelPosition { LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM }
}
