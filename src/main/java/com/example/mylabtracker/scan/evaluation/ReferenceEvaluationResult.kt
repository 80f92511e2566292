/*
 * Outcomes of checking a value against reference text; UNKNOWN means unparsed.
 */
package com.example.mylabtracker.scan.evaluation

enum class ReferenceEvaluationResult {
    BELOW,
    IN_RANGE,
    ABOVE,
    UNKNOWN
}
