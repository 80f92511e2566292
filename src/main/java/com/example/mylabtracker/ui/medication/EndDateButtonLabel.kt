package com.example.mylabtracker.ui.medication

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlin.jvm.internal.Lambda

/**
 * Button label for the end date. It reads endDate on each composition, so the shown date follows
 * the state.
 */
internal class EndDateButtonLabel(
    private val dateFormatter: DateTimeFormatter,
    private val endDate: MutableState<LocalDate>,
) : Lambda<Unit>(3), Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(
        `$this$OutlinedButton`: RowScope,
        composer: Composer,
        `$changed`: Int,
    ) {
        // Skipped when inputs are reported unchanged and the composer allows skipping.
        if ((`$changed` and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1137020819, `$changed`, -1, "com.example.mylabtracker.ui.medication.AddEventScreen.<anonymous>.<anonymous>.<anonymous> (AddEventScreen.kt:144)")
            }

            // The date format comes entirely from the supplied formatter.
            Text(text = "📅 Enddatum: ${getEndDate(endDate).format(dateFormatter)}")
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

}
