/* Stand-in for MPAndroidChart's Entry: one point of a data set. */
package com.github.mikephil.charting.data

/**
 * Here x and y are fixed, while MPAndroidChart's Entry lets both be changed.
 */
open class Entry(val x: Float, val y: Float)
