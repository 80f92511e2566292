package com.example.mylabtracker.ui.profile

/**
 * Single shared instance; input is discarded, so no bound state changes.
 */
internal object NoOpTextChange : Function1<String, Unit> {
    override fun invoke(it: String) {
        // Intentionally ignores the text change
    }
}
