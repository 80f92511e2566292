/*
 * Stand-in for MPAndroidChart's LineChart (the library is not served by any registry reachable
 * here): a small working line chart with only the members this app calls. It draws for real on
 * the Canvas: data sets as lines and circles, the renderer's extras, and dashed x-axis limit lines.
 */
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

open class LineChart(context: Context) : View(context), LineDataProvider {
    val axisLeft = YAxis()
    val xAxis = XAxis()
    val viewPortHandler = ViewPortHandler()
    val animator = ChartAnimator()
    private val transformer = Transformer(viewPortHandler)
    var renderer: LineChartRenderer = LineChartRenderer(this, animator, viewPortHandler)
    private var xMin = 0f
    private var xMax = 1f

    var data: LineData? = null
        set(value) {
            field = value
            calcMinMax()
        }

    override val lineData: LineData? get() = data

    /** Removes the data and redraws the empty chart. */
    fun clear() {
        data = null
        invalidate()
    }

    override fun getTransformer(axis: YAxis.AxisDependency): Transformer = transformer

    /** Recomputes the axis ranges from the data and the limit lines. */
    fun notifyDataSetChanged() {
        calcMinMax()
        invalidate()
    }

    /** The chart as drawn at its current size. */
    val chartBitmap: Bitmap
        get() = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }

    private fun calcMinMax() {
        val entries = data?.dataSets.orEmpty().flatMap { it.entries }
        // Limit lines widen the x range here; in MPAndroidChart the x range comes from the data
        // alone.
        val xs = entries.map { it.x } + xAxis.limitLines.map { it.limit }
        xMin = xs.minOrNull() ?: 0f
        xMax = (xs.maxOrNull() ?: 1f).let { if (it == xMin) xMin + 1f else it }
        val yMin = entries.minOfOrNull { it.y } ?: 0f
        val yMax = entries.maxOfOrNull { it.y } ?: 1f
        val margin = ((yMax - yMin).takeIf { it > 0f } ?: 1f) * 0.1f
        // Overwritten on every recalculation, whereas MPAndroidChart keeps axis bounds the app
        // sets and stops computing them.
        axisLeft.axisMinimum = yMin - margin
        axisLeft.axisMaximum = yMax + margin
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        viewPortHandler.setChartDimens(width.toFloat(), height.toFloat())
        val xPad = (xMax - xMin) * 0.05f
        transformer.prepare(xMin - xPad, xMax + xPad, axisLeft.axisMinimum, axisLeft.axisMaximum)
        val content = viewPortHandler.contentRect
        val axisPaint = Paint().apply { color = Color.DKGRAY; strokeWidth = 2f }
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, axisPaint)
        canvas.drawLine(content.left, content.top, content.left, content.bottom, axisPaint)
        renderer.drawData(canvas)
        renderer.drawExtras(canvas)
        // Limit lines are drawn without their label, and no axis labels or grid lines are drawn;
        // MPAndroidChart draws both by default.
        for (line in xAxis.limitLines) {
            val pts = floatArrayOf(line.limit, 0f)
            transformer.pointValuesToPixel(pts)
            val paint = Paint().apply {
                color = line.lineColor
                strokeWidth = line.lineWidth
                style = Paint.Style.STROKE
                line.dashEffect?.let { pathEffect = it }
            }
            canvas.drawLine(pts[0], content.top, pts[0], content.bottom, paint)
        }
    }
}
