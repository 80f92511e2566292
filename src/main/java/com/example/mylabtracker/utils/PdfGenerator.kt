/*
 * Builds PDF reports with iText in the app's private pdfs folder and returns the written file. The
 * table export turns a flat list of lab values into a matrix. It has one row per parameter name
 * and one column per date, for up to twelve of the most recent dates, plus a reference column
 * filled by the caller's referenceProvider. Each value's text color comes from comparing it
 * against that reference string. The chart export takes a bitmap, such as one made by
 * viewToBitmap, embeds it as a PNG and writes a one-image PDF. Each export opens its own writer
 * and closes the document before returning.
 */
package com.example.mylabtracker.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.example.mylabtracker.data.values.LabValue
import com.example.mylabtracker.ui.profile.Gender
import com.example.mylabtracker.ui.profile.Profile
import com.itextpdf.io.image.ImageDataFactory
import com.itextpdf.kernel.colors.Color
import com.itextpdf.kernel.colors.ColorConstants
import com.itextpdf.kernel.colors.DeviceRgb
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.borders.SolidBorder
import com.itextpdf.layout.element.Cell
import com.itextpdf.layout.element.Image
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.element.Table
import com.itextpdf.layout.properties.HorizontalAlignment
import com.itextpdf.layout.properties.TextAlignment
import com.itextpdf.layout.properties.UnitValue
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.time.LocalDate
import java.time.format.DateTimeFormatter

object PdfGenerator {

    /**
     * The brand color, used for the title, parameter names, header backgrounds and header borders.
     */
    private val AppPurple = DeviceRgb(160, 118, 241)

    // kräftige Farben für PDF
    private val PdfColorHigh = DeviceRgb(229, 115, 115)   // kräftiges Rot
    private val PdfColorLow  = DeviceRgb(100, 181, 246)   // kräftiges Blau
    /**
     * Also used when a value or its reference cannot be parsed, so those cells look the same as
     * in-range values.
     */
    private val PdfColorNormal = ColorConstants.DARK_GRAY

    /**
     * Returns filesDir/pdfs and creates it on first use, so files there are private to the app.
     */
    private fun getPdfOutputDir(context: Context): File {
        val dir = File(context.filesDir, "pdfs")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    fun exportLabValuesTableToPdf(
        context: Context,
        profile: Profile,
        values: List<LabValue>,
        referenceProvider: (String, Gender) -> String
    ): File {
        // A second export for the same profile name on the same day overwrites the earlier file.
        // A "/" in the name would point into a folder that does not exist.
        val outputFile = File(getPdfOutputDir(context), "Laborwerte_${profile.name}_${LocalDate.now()}.pdf".replace('/', '_'))
        // The writer streams into the file as elements are added, and the file is only complete
        // once document.close() runs at the end.
        val pdfDoc = PdfDocument(PdfWriter(FileOutputStream(outputFile)))
        val document = Document(pdfDoc)

        // 1. Kompakter Header
        document.add(
            Paragraph("Laborwerte-Übersicht")
                .setFontSize(18f).setBold()
                .setFontColor(AppPurple)
                .setTextAlignment(TextAlignment.CENTER)
                .setMarginBottom(8f)
        )

        // Any gender other than MALE gets the female symbol.
        val genderSymbol = if (profile.gender == Gender.MALE) "♂" else "♀"
        val datePrinted = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))

        document.add(
            Paragraph("${profile.name} ${profile.lastName} • $genderSymbol • Geb. ${profile.birthYear} • $datePrinted")
                .setFontSize(9f)
                .setTextAlignment(TextAlignment.CENTER)
                .setMarginBottom(12f)
        )

        // 2. Daten Gruppieren
        val groupedData = values.groupBy { it.name }.mapValues { it.value.sortedByDescending { v -> v.date } }
        // Keeps the twelve newest distinct dates, newest first, as the value columns. Rows follow
        // the order in which names first appear in the input. Values from older dates are left
        // out, but a parameter whose entries are all older still gets a row of empty cells.
        val allDates = values.map { it.date }.distinct().sortedDescending().take(12)

        // Tabelle: 1 (Param) + 1 (Ref) + Anzahl Daten.
        val table = Table(allDates.size + 2)
            .setWidth(UnitValue.createPercentValue(100f))
            .setMarginTop(8f)

        // 3. Header-Zeilen
        table.addHeaderCell(createMatrixHeaderCell("Parameter", true))
        table.addHeaderCell(createMatrixHeaderCell("Referenz", true))
        // Every date column gets the same "Messwert" label; the actual date appears in the second
        // header row below.
        allDates.forEach {
            table.addHeaderCell(createMatrixHeaderCell("Messwert", true))
        }

        // Zweite Header-Zeile für die Daten
        var rowIdx = 0
        // Header cells wrap by column count, so with n dates the header has exactly two rows of n
        // + 2 cells. These two blanks keep the dates under their value columns, and iText repeats
        // both header rows on each page the table spans.
        table.addHeaderCell(createMatrixHeaderCell("", false))
        table.addHeaderCell(createMatrixHeaderCell("", false))
        allDates.forEach { date ->
            table.addHeaderCell(createMatrixHeaderCell(date.format(DateTimeFormatter.ofPattern("dd.MM.yy")), false))
        }

        // 4. Daten mit Farb-Logik
        groupedData.forEach { (name, entries) ->
            val bgColor = if (rowIdx % 2 == 0) ColorConstants.WHITE else DeviceRgb(245, 245, 245)

            table.addCell(Cell().add(Paragraph(name).setFontSize(8f).setFontColor(AppPurple))
                .setBackgroundColor(bgColor).setBorder(SolidBorder(ColorConstants.LIGHT_GRAY, 0.5f)).setPadding(4f))

            // Called once per parameter. An empty result leaves every value in that row dark gray.
            val ref = referenceProvider(name, profile.gender)
            table.addCell(Cell().add(Paragraph(ref).setFontSize(7f))
                .setBackgroundColor(bgColor).setBorder(SolidBorder(ColorConstants.LIGHT_GRAY, 0.5f)).setPadding(4f))

            allDates.forEach { date ->
                val entry = entries.find { it.date == date }
                // find takes the first entry on that date, so with several measurements of one
                // parameter on one day only one is shown. A date without a measurement gives an
                // empty cell.
                val valText = entry?.value ?: ""

                // Farbe bestimmen über deine Logik
                val textColor = if (valText.isNotBlank() && ref.isNotBlank()) {
                    // For example, value "5,0" with reference "1.2 - 4.5" gives the high color.
                    getValueColorForPdf(valText, ref)
                } else {
                    PdfColorNormal
                }

                table.addCell(
                    Cell().add(Paragraph(valText)
                        .setFontSize(8f)
                        .setFontColor(textColor)
                        .setBold()) // Fett machen für bessere Sichtbarkeit
                        .setBackgroundColor(bgColor)
                        .setBorder(SolidBorder(ColorConstants.LIGHT_GRAY, 0.5f))
                        .setTextAlignment(TextAlignment.CENTER)
                        .setPadding(4f)
                )
            }
            // Advancing the counter once per parameter alternates the white and light gray
            // backgrounds chosen at the top of the loop.
            rowIdx++
        }

        document.add(table)

        // 5. Legende am Ende
        document.add(Paragraph("\nLegende:").setFontSize(8f).setBold().setMarginTop(10f))
        // Two columns in a 1:9 width ratio: a small colored swatch, then its label.
        val legendTable = Table(floatArrayOf(1f, 9f)).setWidth(UnitValue.createPercentValue(60f))

        fun legendRow(color: Color, label: String) {
            legendTable.addCell(Cell().setWidth(10f).setHeight(10f).setBackgroundColor(color).setBorder(SolidBorder(ColorConstants.BLACK, 0.5f)))
            // setBorder(null) removes the label cell's border, so only the swatch is framed.
            legendTable.addCell(Cell().add(Paragraph(label).setFontSize(7f)).setBorder(null).setPaddingLeft(6f))
        }

        legendRow(PdfColorHigh, "Über Referenzbereich")
        legendRow(PdfColorLow, "Unter Referenzbereich")
        legendRow(PdfColorNormal, "Im Referenzbereich")
        document.add(legendTable)

        document.add(Paragraph("Erstellt mit MyLabTracker").setFontSize(7f).setMarginTop(15f).setTextAlignment(TextAlignment.CENTER).setFontColor(ColorConstants.GRAY))
        // Closing writes the PDF trailer and closes the output stream; without it the file is left
        // incomplete.
        document.close()
        return outputFile
    }

    /**
     * Main headers are 9pt on the brand purple. Sub headers, meaning the date row and its two
     * blanks, are 7pt on a lighter purple. Both use white bold text.
     */
    private fun createMatrixHeaderCell(text: String, isMainHeader: Boolean): Cell {
        return Cell()
            .add(Paragraph(text).setFontSize(if (isMainHeader) 9f else 7f).setBold())
            .setBackgroundColor(if (isMainHeader) AppPurple else DeviceRgb(200, 180, 230))
            .setFontColor(ColorConstants.WHITE)
            .setTextAlignment(TextAlignment.CENTER)
            .setBorder(SolidBorder(AppPurple, 0.5f))
            .setPadding(3f)
    }

    /**
     * Parses the value after turning a comma into a dot and returns the normal color if that
     * fails. It then tries the range, "<" and ">" reference formats in that order.
     */
    private fun getValueColorForPdf(valueText: String, referenceText: String): Color {
        val v = valueText.replace(",", ".").toDoubleOrNull() ?: return PdfColorNormal

        // 1. Bereichslogik "1.2 - 4.5"
        if (referenceText.contains("-") && !referenceText.contains("<") && !referenceText.contains(">")) {
            // A range such as "1.2 - 4.5" splits into two bounds. A value of 5.0 is high, 1.0 is
            // low, and both bounds count as in range. Text that does not give exactly two numbers
            // falls through to the checks below.
            val parts = referenceText.split("-").map { it.trim() }
            if (parts.size == 2) {
                val min = parts[0].toDoubleOrNull()
                val max = parts[1].toDoubleOrNull()
                if (min != null && max != null) {
                    return when {
                        v > max -> PdfColorHigh
                        v < min -> PdfColorLow
                        else -> PdfColorNormal
                    }
                }
            }
        }

        // 2. Logik für "< 3.5" oder "> 10.0"
        if (referenceText.contains("<")) {
            // With "< 3.5" the bound itself counts as high: 3.5 is high and 3.4 is normal. This
            // branch always returns, so a reference containing both signs never reaches the ">"
            // check.
            val max = referenceText.substringAfter("<").trim().toDoubleOrNull()
            if (max != null && v >= max) return PdfColorHigh
            return PdfColorNormal
        }

        if (referenceText.contains(">")) {
            // With "> 10.0" a value of 10.0 or less is low. Anything else, or an unparseable
            // bound, ends at the normal color below.
            val min = referenceText.substringAfter(">").trim().toDoubleOrNull()
            if (min != null && v <= min) return PdfColorLow
        }

        return PdfColorNormal
    }

    @Throws(FileNotFoundException::class)
    fun exportChartToPdf(
        context: Context,
        chartBitmap: Bitmap,
        parameterNames: List<String>,
        profile: Profile
    ): File {
        // The same parameter list on the same day gives the same name, so a new chart replaces the
        // earlier file.
        val fileName = "Diagramm_${parameterNames.joinToString("_")}_${LocalDate.now()}.pdf"
        val outputFile = File(getPdfOutputDir(context), fileName)

        val pdfWriter = PdfWriter(FileOutputStream(outputFile))
        val pdfDoc = PdfDocument(pdfWriter)
        val document = Document(pdfDoc)

        val stream = ByteArrayOutputStream()
        // PNG is lossless, so the quality argument of 100 has no effect. The bytes go to iText in
        // memory and are never written to disk on their own.
        chartBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val imageData = ImageDataFactory.create(stream.toByteArray())

        val chartImage = Image(imageData)
        chartImage.setHorizontalAlignment(HorizontalAlignment.CENTER)
        // Centers the image and scales it to 90% of the page's content width.
        chartImage.setWidth(UnitValue.createPercentValue(90f))

        document.add(chartImage)
        document.close()
        return outputFile
    }

    fun viewToBitmap(view: View): Bitmap {
        // Uses the view's current size, so it must be called after layout; Bitmap.createBitmap
        // throws for a zero width or height.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Renders the view and its children onto the bitmap as they look at this moment.
        view.draw(canvas)
        return bitmap
    }
}
