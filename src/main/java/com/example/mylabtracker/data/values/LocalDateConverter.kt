/*
 * Lets Room store LocalDate fields as ISO-8601 text and parse them back, passing null through
 * unchanged.
 */
package com.example.mylabtracker.data.values

import java.time.LocalDate

class LocalDateConverter {
    @androidx.room.TypeConverter
    fun fromLocalDate(date: LocalDate?): String? {
        return date?.toString()
    }

    @androidx.room.TypeConverter
    fun toLocalDate(value: String?): LocalDate? {
        return value?.let { LocalDate.parse(it) }
    }
}
