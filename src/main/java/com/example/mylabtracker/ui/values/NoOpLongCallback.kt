/*
 * Shared do-nothing callback taking a Long, exposed through a private constant.
 */
package com.example.mylabtracker.ui.values

private val DETAILS_NO_OP_LONG_CALLBACK = NoOpLongCallback

private object NoOpLongCallback : (Long) -> Unit {
    override fun invoke(valueId: Long) = Unit
}
