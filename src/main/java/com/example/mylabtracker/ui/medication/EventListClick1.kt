/*
 * Click handler bound to one event: invoking it passes that event's id to onEventClick.
 */
package com.example.mylabtracker.ui.medication

import com.example.mylabtracker.data.medication.MedicalEvent

internal class EventListClick1(private val onEventClick: (Long) -> Unit, private val event: MedicalEvent) : () -> Unit {
    override fun invoke() {
        onEventClick(event.id)
    }
}
