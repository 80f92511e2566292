/*
 * Extends the line chart renderer to paint one translucent horizontal band across the plot's
 * content area. The band spans refLow to refHigh on the Y axis of the first data set and is drawn
 * after the base renderer's extras.
 */
package com.example.mylabtracker.ui.charts

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler
import kotlin.math.max
import kotlin.math.min

/**
 * Renderizador que dibuja una banda translúcida entre [refLow] y [refHigh]
 * usando las unidades del eje Y.
 */
class ReferenceRangeRenderer(
    chart: LineDataProvider,
    animator: ChartAnimator,
    viewPortHandler: ViewPortHandler,
    private val refLow: Float,
    private val refHigh: Float
) : LineChartRenderer(chart, animator, viewPortHandler) {

    private val referencePaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
        // un violeta translúcido discreto
        color = 0x20A0_76F1 // 0x20 alpha + color base
    }

    override fun drawExtras(c: Canvas) {
        super.drawExtras(c)
        // Equal bounds would give a zero-height band, so nothing is drawn; the bounds may arrive
        // in either order.
        if (refHigh == refLow) return

        val data = mChart.lineData ?: return
        val firstSet = data.dataSets?.firstOrNull() ?: return
        val axis = firstSet.axisDependency
        val trans: Transformer = mChart.getTransformer(axis)

        // Only index 1 (Y) is used after conversion; X is 0 and ignored.
        val lowPts = floatArrayOf(0f, refLow)
        val highPts = floatArrayOf(0f, refHigh)
        trans.pointValuesToPixel(lowPts)
        trans.pointValuesToPixel(highPts)

        val content = mViewPortHandler.contentRect
        // Pixel Y grows downward, so min/max put the bounds in screen order and then clamp them to
        // the content rect, e.g. 50..200 px with a content top of 80 becomes 80..200.
        var yTop = min(lowPts[1], highPts[1])
        var yBot = max(lowPts[1], highPts[1])
        yTop = max(content.top, yTop)
        yBot = min(content.bottom, yBot)

        // A band fully above or below the visible range clamps to an empty or inverted rect and is
        // skipped.
        if (yBot <= yTop) return
        c.drawRect(RectF(content.left, yTop, content.right, yBot), referencePaint)
    }
}
