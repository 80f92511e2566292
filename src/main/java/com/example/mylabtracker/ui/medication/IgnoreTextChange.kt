/*
 * No-op text callback for read-only fields that discards every edit.
 */
package com.example.mylabtracker.ui.medication

internal object IgnoreTextChange : Function1<String, Unit> {
    override fun invoke(text: String) = Unit
}
