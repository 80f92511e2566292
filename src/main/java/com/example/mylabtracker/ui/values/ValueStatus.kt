package com.example.mylabtracker.ui.values

/**
 * Where one measured value lies relative to its normal range.
 */
enum class ValueStatus {
    BELOW,   // unter Normalbereich
    NORMAL,  // im Normalbereich
    ABOVE    // über Normalbereich
}
