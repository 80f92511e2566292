/*
 * Classifies a numeric lab value against free-text reference text by trying three patterns in
 * order: a min–max range, then an upper bound such as "<5", then a lower bound such as ">5". The
 * first pattern that matches and whose numbers parse decides the result. If nothing matches, the
 * result is UNKNOWN.
 */
package com.example.mylabtracker.scan.evaluation

class ReferenceEvaluator {

    fun evaluate(value: Double, reference: String?): ReferenceEvaluationResult {
        if (reference.isNullOrBlank()) return ReferenceEvaluationResult.UNKNOWN

        val ref = reference.trim()

        // Hyphen or en dash both work, and both bounds are inclusive: "3,5 – 5,0" with value 5.0
        // gives IN_RANGE.
        Regex("""([\d.,]+)\s*[–-]\s*([\d.,]+)""").find(ref)?.let {
            val min = it.groupValues[1].toDoubleSafe()
            val max = it.groupValues[2].toDoubleSafe()
            // A bound like a lone "." matches the pattern but does not parse, so the code falls
            // through to the single-bound checks.
            if (min != null && max != null) {
                return when {
                    value < min -> ReferenceEvaluationResult.BELOW
                    value > max -> ReferenceEvaluationResult.ABOVE
                    else -> ReferenceEvaluationResult.IN_RANGE
                }
            }
        }

        Regex("""<\s*([\d.,]+)""").find(ref)?.let {
            val max = it.groupValues[1].toDoubleSafe()
            if (max != null) {
                // The upper bound is exclusive, so "<5" with value 5.0 gives ABOVE.
                return if (value < max) {
                    ReferenceEvaluationResult.IN_RANGE
                } else {
                    ReferenceEvaluationResult.ABOVE
                }
            }
        }

        Regex(""">\s*([\d.,]+)""").find(ref)?.let {
            val min = it.groupValues[1].toDoubleSafe()
            if (min != null) {
                // The lower bound is exclusive, so ">5" with value 5.0 gives BELOW.
                return if (value > min) {
                    ReferenceEvaluationResult.IN_RANGE
                } else {
                    ReferenceEvaluationResult.BELOW
                }
            }
        }

        return ReferenceEvaluationResult.UNKNOWN
    }

    // Accepts a comma as decimal separator
    private fun String.toDoubleSafe(): Double? {
        // Thousands separators fail: "1.234,5" becomes "1.234.5", which gives null.
        return replace(",", ".").toDoubleOrNull()
    }
}
