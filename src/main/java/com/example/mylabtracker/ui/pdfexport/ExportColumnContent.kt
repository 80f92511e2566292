/*
 * Renders a full-width button that exports the active profile's lab values as a PDF for the chosen
 * time range. A click launches a coroutine on the supplied scope, which sets the shared exporting
 * flag and calls createMatrixPDF. It then publishes the returned file and opens the result dialog
 * through caller-owned states. The flag and the profile state both gate the button, so it cannot
 * start a second export while one runs.
 */
package com.example.mylabtracker.ui.pdfexport

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.mylabtracker.data.values.LabValueDatabase
import com.example.mylabtracker.ui.profile.Profile
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every state here belongs to the caller and is only read or written, so the hosting screen sees
 * the file and the dialog flag change.
 */
internal class ExportColumnContent(private val isExporting: MutableState<Boolean>, private val activeProfile: State<Profile?>, private val scope: CoroutineScope, private val context: Context, private val database: LabValueDatabase, private val selectedTimeRange: MutableState<ExportTimeRange>, private val currentPdfFile: MutableState<File?>, private val showResultDialog: MutableState<Boolean>) {
    @Composable
    fun ColumnScope.Content() {
        Column(Modifier.padding(16.dp)) {

            Button(
                onClick = {
                    val profile = activeProfile.value
                    if (profile != null) {
                        scope.launch {
                            isExporting.value = true

                            try {
                                val result = createMatrixPDF(
                                    context,
                                    database,
                                    profile,
                                    selectedTimeRange.value
                                )
                                // The file is set before the dialog flag, so the dialog finds it
                                // when it opens.
                                currentPdfFile.value = result
                                showResultDialog.value = true
                            } catch (e: CancellationException) {
                                // Rethrown so that cancelling the scope ends the export instead of
                                // showing a failure toast.
                                throw e
                            } catch (e: Exception) {
                                // A failed read or write is reported, not thrown at the app.
                                Toast.makeText(context, "PDF-Export fehlgeschlagen: ${e.message}", Toast.LENGTH_LONG).show()
                            } finally {
                                // Cleared last, so the button is enabled again only after the
                                // result is published or the failure reported.
                                isExporting.value = false
                            }
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isExporting.value && activeProfile.value != null,
                content = { Text(if (isExporting.value) "PDF wird erstellt …" else "PDF erstellen") }
            )
        }
    }
}
