package com.example.mylabtracker.ui.medication

// Default content type: every item maps to null.
object MedicationListNullItem1 : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item shares one content type.
     */
    override fun invoke(it: Any?): Any? {
        return null
    }
}
