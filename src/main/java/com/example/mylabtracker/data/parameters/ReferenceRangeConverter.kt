/*
 * Room converter pair that turns a reference range list into JSON text and back with the default
 * Json settings. Text that is not a matching JSON array makes decoding throw.
 */
package com.example.mylabtracker.data.parameters

import androidx.room.TypeConverter
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/** Stores LabParameter.reference_ranges as JSON text in the reference_ranges column. */
class ReferenceRangeConverter {
    @TypeConverter
    fun fromRanges(ranges: List<ReferenceRange>): String = Json.encodeToString(ranges)

    @TypeConverter
    fun toRanges(value: String): List<ReferenceRange> = Json.decodeFromString(value)
}
