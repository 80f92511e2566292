package com.example.mylabtracker.ui.pdfexport

import com.example.mylabtracker.ui.profile.Gender

// Returns the reference text stored for a value name; the gender is not used.
internal class ReferenceNameLookup(private val referenceMap: Map<String, String>) : (String, Gender) -> String {
    /**
     * A name with no entry gives an empty string, never null.
     */
    override fun invoke(name: String, gender: Gender): String = referenceMap[name] ?: ""
}
