/* Stand-in for MPAndroidChart's LineDataProvider: what a renderer reads from its chart. */
package com.github.mikephil.charting.interfaces.dataprovider

import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.utils.Transformer

interface LineDataProvider {
    val lineData: LineData?
    fun getTransformer(axis: YAxis.AxisDependency): Transformer
}
