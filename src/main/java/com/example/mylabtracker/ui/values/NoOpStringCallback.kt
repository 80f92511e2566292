/*
 * Shared do-nothing callback taking a String, exposed through a private constant.
 */
package com.example.mylabtracker.ui.values

private val DETAILS_NO_OP_STRING_CALLBACK = NoOpStringCallback

private object NoOpStringCallback : (String) -> Unit {
    override fun invoke(parameterName: String) = Unit
}
