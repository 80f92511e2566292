/*
 * Binds a parameter name to a click handler as a no-argument action.
 */
package com.example.mylabtracker.ui.values

private class ParameterClickAction(
    private val onParameterClick: (String) -> Unit,
    private val parameterName: String
) : () -> Unit {
    override fun invoke() {
        onParameterClick(parameterName)
    }
}
