/*
 * Lets the user export one profile's lab values to a PDF for a chosen time range, then open the
 * file or save a copy. PDFExportScreen owns the dialog and request flags and hands several
 * MutableState holders (exporting flag, time range, current file, result-dialog flag) to
 * ExportColumnContent, so writes made there show up in this screen's dialogs. The dialogs appear
 * only once currentPdfFile is non-null. Their buttons only set request flags, and LaunchedEffect
 * blocks keyed on those flags do the opening or saving. createMatrixPDF reads the values on the IO
 * dispatcher, filters them by date, looks up a reference range per parameter name and passes both
 * to PdfGenerator.
 */
package com.example.mylabtracker.ui.pdfexport

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.mylabtracker.R
import com.example.mylabtracker.data.parameters.ReferenceRangeHelper
import com.example.mylabtracker.data.values.LabValueDatabase
import com.example.mylabtracker.ui.profile.Profile
import com.example.mylabtracker.ui.profile.ProfileManager
import com.example.mylabtracker.utils.PdfGenerator
import com.example.mylabtracker.utils.PdfOpenHelper
import com.example.mylabtracker.utils.PdfSaveHelper
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.RadioButton
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Screen for one profile; profileName is only shown in the header, while the profile used for
 * export comes from ProfileManager.activeProfile, which is collected as state and passed on.
 */
@Composable
fun PDFExportScreen(
    profileId: String,
    profileName: String,
    database: LabValueDatabase,
    onNavigateBack: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val activeProfile = ProfileManager.activeProfile.collectAsState()
    // These holders stay as MutableState objects rather than only delegated vars, because
    // ExportColumnContent receives the objects themselves and must read and write the same state
    // the delegated vars below see.
    val isExporting = remember { mutableStateOf(false) }
    val selectedTimeRangeState = remember { mutableStateOf(ExportTimeRange.LAST_90_DAYS) }
    var selectedTimeRange by selectedTimeRangeState
    val currentPdfFileState = remember { mutableStateOf<File?>(null) }
    val currentPdfFile by currentPdfFileState
    val showResultDialogState = remember { mutableStateOf(false) }
    var showResultDialog by showResultDialogState
    var showNoViewerDialog by remember { mutableStateOf(false) }
    // Dialog buttons only flip these flags; the effects keyed on them do the work outside the
    // click handler.
    var requestOpenPdf by remember { mutableStateOf(false) }
    var requestSavePdf by remember { mutableStateOf(false) }

    // Re-runs whenever requestOpenPdf changes, including its reset to false, where the guard skips
    // all work. If no viewer can handle the file, or opening fails, the no-viewer dialog is shown
    // instead.
    LaunchedEffect(requestOpenPdf) {
        val file = currentPdfFile
        if (requestOpenPdf && file != null) {
            val canOpen = PdfOpenHelper.canOpenPdf(context, file)
            val opened = canOpen && PdfOpenHelper.openPdf(context, file)
            if (!opened) {
                showNoViewerDialog = true
            }
            // Resetting to false is required: if the flag stayed true, a later click would set it
            // to true again, the effect key would not change and nothing would happen.
            requestOpenPdf = false
        }
    }

    LaunchedEffect(requestSavePdf) {
        val file = currentPdfFile
        if (requestSavePdf && file != null) {
            // Reset before starting the save for the same reason as the open request, so the save
            // button works again next time.
            requestSavePdf = false
            // Names the copy after today's local date as eight digits, year then month then day,
            // so two saves on the same day get the same name.
            val fileName = "laborwerte_${LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"))}.pdf"
            // Copying runs on the IO dispatcher in the composition's scope, which is cancelled
            // when the screen leaves composition.
            scope.launch(Dispatchers.IO) {
                PdfSaveHelper.savePdfToDownloads(context, file, fileName)
            }
        }
    }

    // Close and Save both dismiss the dialog first; Open and Save then hand off to the effects
    // above.
    if (showResultDialog && currentPdfFile != null) {
        AlertDialog(
            onDismissRequest = { showResultDialog = false },
            title = { Text(stringResource(R.string.pdf_success_title)) },
            text = {
                Text(stringResource(R.string.pdf_success_message))
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showResultDialog = false
                        requestOpenPdf = true
                    }
                ) { Text(stringResource(R.string.open_pdf)) }
            },
            dismissButton = {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    TextButton(
                        onClick = {
                            showResultDialog = false
                            requestSavePdf = true
                        }
                    ) { Text(stringResource(R.string.save_pdf)) }
                    TextButton(
                        onClick = {
                            showResultDialog = false
                        }
                    ) { Text(stringResource(R.string.dialog_close)) }
                }
            }
        )
    }

    // Offers saving to Downloads as the alternative when the PDF cannot be opened on the device.
    if (showNoViewerDialog && currentPdfFile != null) {
        AlertDialog(
            onDismissRequest = { showNoViewerDialog = false },
            title = { Text(stringResource(R.string.no_pdf_viewer_title)) },
            text = {
                Text(stringResource(R.string.no_pdf_viewer_message))
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showNoViewerDialog = false
                        requestSavePdf = true
                    }
                ) { Text(stringResource(R.string.save_pdf)) }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showNoViewerDialog = false
                    }
                ) { Text(stringResource(R.string.dialog_close)) }
            }
        )
    }

    Scaffold { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer
                )
            ) {
                // The profile whose values are exported.
                Column(Modifier.padding(16.dp)) {
                    Text("PDF-Export", style = MaterialTheme.typography.titleLarge)
                    Text("Laborwerte von $profileName")
                }
            }

            Card {
                // The lambda writes through the delegated var, which updates
                // selectedTimeRangeState, the same object ExportColumnContent receives.
                timeRangeSection(selectedTimeRange) { selectedTimeRange = it }
            }

            Card {
                with(
                    ExportColumnContent(
                        isExporting, activeProfile, scope, context, database, selectedTimeRangeState,
                        currentPdfFileState, showResultDialogState
                    )
                ) { Content() }
            }
        }
    }
}

/**
 * Returns whatever file PdfGenerator produces; the whole body, including the database reads, runs
 * on the IO dispatcher.
 */
internal suspend fun createMatrixPDF(
    context: android.content.Context,
    database: LabValueDatabase,
    profile: Profile,
    timeRange: ExportTimeRange
): File = withContext(Dispatchers.IO) {
    // first() takes one snapshot of the profile's values flow rather than observing later changes.
    val allValues = database.labValueDao().getForProfile(profile.id).first()
    // A null days value means no cutoff and all values are kept. With days = 90, cutoff is today
    // minus 90 days, and a value dated exactly on the cutoff is kept because the test is >=.
    val filteredValues = timeRange.days?.let { days ->
        val cutoffDate = LocalDate.now().minusDays(days.toLong())
        allValues.filter { it.date >= cutoffDate }
    } ?: allValues

    val paramDao = database.labParameterDao()
    // Each distinct parameter name is looked up once, and only the first search hit is used; names
    // with no hit are left out of the map.
    val referenceRanges = filteredValues
        .map { it.name }
        .distinct()
        .mapNotNull { paramName ->
            paramDao.searchParameters(paramName).firstOrNull()?.let { param ->
                val patientAge = ReferenceRangeHelper.calculateAge(profile.birthYear)
                // Picks the range that matches the profile's gender and age, where age is derived
                // from the birth year.
                val applicableRange = ReferenceRangeHelper.findApplicableRange(
                    param,
                    profile.gender,
                    patientAge
                )
                // The map stores the formatted range text, keyed by the value's name exactly as
                // stored.
                paramName to ReferenceRangeHelper.formatRange(applicableRange)
            }
        }
        .toMap()

    // ReferenceNameLookup wraps the name-to-range map as the reference provider the generator
    // expects.
    PdfGenerator.exportLabValuesTableToPdf(
        context = context,
        profile = profile,
        values = filteredValues,
        referenceProvider = ReferenceNameLookup(referenceRanges)
    )
}

/** Radio buttons for the export's time range. */
@Composable
private fun timeRangeSection(selected: ExportTimeRange, onSelect: (ExportTimeRange) -> Unit) {
    Column(Modifier.padding(16.dp)) {
        Text("Zeitraum", style = MaterialTheme.typography.titleMedium)
        // One selectable row per enum entry, in declaration order; the whole row takes the click.
        ExportTimeRange.entries.forEach { range ->
            Row(
                modifier = Modifier.fillMaxWidth().selectable(selected = range == selected, onClick = { onSelect(range) }),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // onClick is null so that only the row's selectable handles taps and a tap is not
                // handled twice.
                RadioButton(selected = range == selected, onClick = null)
                Text(range.displayName)
            }
        }
    }
}
