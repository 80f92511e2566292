/*
 * Room type converters that store a LocalDate as a Long count of days since the epoch, with null
 * passed through both ways.
 */
package com.example.mylabtracker.data.values

import androidx.room.TypeConverter
import java.time.LocalDate

class DateConverters {
    @TypeConverter
    fun fromTimestamp(value: Long?): LocalDate? {
        return value?.let {
            LocalDate.ofEpochDay(it)
        }
    }

    @TypeConverter
    fun dateToTimestamp(date: LocalDate?): Long? {
        return date?.toEpochDay()
    }
}
