package com.example.mylabtracker.ui.medication

/**
 * No-op string change handler.
 */
internal object EmptyStringHandler : (String) -> Unit {
    /**
     * Discards every value, so a field bound to it never changes.
     */
    override fun invoke(value: String) {}
}
