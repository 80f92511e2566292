/*
 * Stores Gender as its constant name for Room, passing null through; unknown stored text makes
 * valueOf throw IllegalArgumentException.
 */
package com.example.mylabtracker.data.values

import androidx.room.TypeConverter
import com.example.mylabtracker.ui.profile.Gender

class GenderConverter {

    @TypeConverter
    fun fromGender(gender: Gender?): String? {
        return gender?.name
    }

    @TypeConverter
    fun toGender(value: String?): Gender? {
        return value?.let { Gender.valueOf(it) }
    }
}
