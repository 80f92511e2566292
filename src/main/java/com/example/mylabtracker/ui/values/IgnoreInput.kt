/*
 * Text change handler that discards every change, for read-only fields.
 */
package com.example.mylabtracker.ui.values

internal object IgnoreInput : (String) -> Unit {
    override fun invoke(it: String) {}
}
