/*
 * No-op change handler for the read-only type field that drops input.
 */
package com.example.mylabtracker.ui.medication

internal object IgnoreTypeTextChange : Function1<String, Unit> {
    override fun invoke(text: String) = Unit
}
