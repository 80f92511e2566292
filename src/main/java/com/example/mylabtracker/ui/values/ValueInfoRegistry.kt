/*
 * Maps a parameter name to its explanation; a name with no entry gives null.
 */
package com.example.mylabtracker.ui.values

object ValueInfoRegistry {

    private val valueInfoMap: Map<String, ValueInfo> = mapOf(
        "CRP" to CrpValueInfo,
        "Hämoglobin" to HemoglobinValueInfo
    )

    fun getFor(valueName: String): ValueInfo? =
        valueInfoMap[valueName]
}
