package com.example.mylabtracker.ui.charts

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Toma la primera emisión del Flow; si falla, devuelve una lista vacía.
 */
private suspend fun <T> Flow<List<T>>.firstOrEmpty(): List<T> =
    try { this.first() } catch (_: Throwable) { emptyList() }
