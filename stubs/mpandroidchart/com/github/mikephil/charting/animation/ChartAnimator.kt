/* Stand-in for MPAndroidChart's ChartAnimator: no animation, full phase. */
package com.github.mikephil.charting.animation

class ChartAnimator {
    /**
     * Fixed at 1; MPAndroidChart's phases run from 0 to 1 while animating.
     */
    val phaseX = 1f
    val phaseY = 1f
}
