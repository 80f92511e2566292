/*
 * Room type converters that store an EventType as its constant name; reading text that matches no
 * constant makes valueOf throw IllegalArgumentException.
 */
package com.example.mylabtracker.data.values

import androidx.room.TypeConverter
import com.example.mylabtracker.data.medication.EventType

class EventTypeConverters {

    // Konvertiert das Enum → String
    @TypeConverter
    fun fromEventType(value: EventType): String {
        return value.name
    }

    // Konvertiert String → Enum
    @TypeConverter
    fun toEventType(value: String): EventType {
        return EventType.valueOf(value)
    }
}
