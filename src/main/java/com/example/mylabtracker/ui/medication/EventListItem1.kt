/*
 * Draws the list row at a given index as an EventCard, whose click handler reports that row's
 * event id through onEventClick.
 */
package com.example.mylabtracker.ui.medication

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.mylabtracker.data.medication.MedicalEvent
import java.time.format.DateTimeFormatter

class EventListItem1(private val items: List<MedicalEvent>, private val dateFormatter: DateTimeFormatter, private val onEventClick: (Long) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, since an out-of-range index makes get throw.
        val event = items.get(index)
        EventCard(
            event = event,
            dateFormatter = dateFormatter,
            onClick = EventListClick1(onEventClick, event)
        )
    }
}
