/* Stand-in for MPAndroidChart's LineChartRenderer: draws each data set's line and circles. */
package com.github.mikephil.charting.renderer

import android.graphics.Canvas
import android.graphics.Paint
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.utils.ViewPortHandler

open class LineChartRenderer(
    protected val mChart: LineDataProvider,
    protected val mAnimator: ChartAnimator,
    protected val mViewPortHandler: ViewPortHandler
) {
    /**
     * mAnimator is never read, so this ignores the animation phase the library applies.
     */
    open fun drawData(c: Canvas) {
        for (set in mChart.lineData?.dataSets.orEmpty()) {
            val pts = FloatArray(set.entries.size * 2)
            set.entries.forEachIndexed { i, e -> pts[2 * i] = e.x; pts[2 * i + 1] = e.y }
            mChart.getTransformer(set.axisDependency).pointValuesToPixel(pts)
            if (set.lineWidth > 0f) {
                val line = Paint().apply { color = set.color; strokeWidth = set.lineWidth; isAntiAlias = true }
                for (i in 0 until set.entries.size - 1) c.drawLine(pts[2 * i], pts[2 * i + 1], pts[2 * i + 2], pts[2 * i + 3], line)
            }
            // Circles are drawn here, while the library draws them from drawExtras, which is empty
            // in this stub.
            if (set.isDrawCirclesEnabled) {
                set.entries.indices.forEach { i ->
                    val dot = Paint().apply { color = set.getCircleColor(i); isAntiAlias = true }
                    c.drawCircle(pts[2 * i], pts[2 * i + 1], set.circleRadius, dot)
                }
            }
        }
    }

    /** Drawn after the data; subclasses add their own layers here. */
    open fun drawExtras(c: Canvas) = Unit
}
