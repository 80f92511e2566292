/*
 * A singleton string callback that discards every value it receives.
 */
package com.example.mylabtracker.ui.values

object EmptyStringHandler : (String) -> Unit {
    override fun invoke(value: String) {
        // Intentionally empty
    }
}
