/* Stand-ins for MPAndroidChart's ViewPortHandler and Transformer: the drawing area and value-to-pixel mapping. */
package com.github.mikephil.charting.utils

import android.graphics.RectF

class ViewPortHandler {
    val contentRect = RectF()

    fun setChartDimens(width: Float, height: Float) {
        // These margins are fixed, while the library sizes the content area from the chart's
        // offsets.
        contentRect.set(48f, 16f, width - 16f, height - 32f)
    }
}

class Transformer(private val viewPortHandler: ViewPortHandler) {
    private var xMin = 0f
    private var xMax = 1f
    private var yMin = 0f
    private var yMax = 1f

    fun prepare(xMin: Float, xMax: Float, yMin: Float, yMax: Float) {
        this.xMin = xMin; this.xMax = xMax; this.yMin = yMin; this.yMax = yMax
    }

    /** Turns (x, y) value pairs into pixel positions in place. */
    fun pointValuesToPixel(pts: FloatArray) {
        val r = viewPortHandler.contentRect
        for (i in pts.indices step 2) {
            pts[i] = r.left + (pts[i] - xMin) / (xMax - xMin) * r.width()
            pts[i + 1] = r.bottom - (pts[i + 1] - yMin) / (yMax - yMin) * r.height()
        }
    }
}
