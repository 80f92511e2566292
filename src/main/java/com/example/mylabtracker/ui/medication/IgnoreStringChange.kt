package com.example.mylabtracker.ui.medication

/**
 * One shared instance. A field given this handler discards every edit.
 */
internal object IgnoreStringChange : Function1<String, Unit> {
    override fun invoke(it: String) {
        // Input changes are deliberately ignored.
    }
}
