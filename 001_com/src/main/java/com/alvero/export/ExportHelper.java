/*
 * Shared helpers for exporting table views: choosing the destination file in a save dialog,
 * checking that a view's columns can be exported, and turning one cell value into text or HTML.
 * exportWithDialog builds one ExportFileFilter per format and preselects the one whose extension
 * was saved under a preference key. It stores the chosen extension back only after the user
 * confirms. Renderer-based columns are first loaded with the value through pushValue and then read
 * back from that same column object, while FormattedValue and ValueFormatter columns are given the
 * value directly. Column kinds are dispatched with instanceof checks, and kinds no check accepts
 * raise UnsupportedOsException.
 */
package com.alvero.export;

import com.alvero.ae.popup.MainFrameManager;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.ColumnDefinition;
import com.alvero.ak.table.DataView;
import com.alvero.ui.table.SpacerColumn;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ui.Dimens;
import com.alvero.ui.FileDialogChooser;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.IconSet;
import com.alvero.ui.LongText;
import com.alvero.ui.Row;
import com.alvero.ui.Style;
import com.alvero.util2.Checks;
import com.alvero.util2.Dialogs;
import com.alvero.util2.FileAccessException;
import com.alvero.util2.FileFilterSelection;
import com.alvero.support.FileUtils;
import com.alvero.support.StringUtils;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.prefs.PreferenceEntry;
import com.alvero.registry.PreferenceStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Writer;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExportHelper {

    /**
     * Holds only static methods and is never instantiated.
     */
    private ExportHelper() {
    }

    /**
     * May return null if the dialog is cancelled.
     */
    @Nullable
    public static File exportWithDialog(@Nullable final ExportSection section, @NotNull final ExportFormat[] formats, @NotNull final FileFilterSelection<ExportFormat> formatSelection, @NotNull final IconSet iconSet, @NotNull final PreferenceStore preferenceStore, @NotNull final MainFrameManager<?> columnSpec) {
        if (formats == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (formatSelection == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (iconSet == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        if (preferenceStore == null) {
            throw new IllegalArgumentException("Parameter 5 must not be null");
        }
        if (columnSpec == null) {
            throw new IllegalArgumentException("Parameter 6 must not be null");
        }
        Checks.checkElements(formats);

        final FileDialogChooser fileDialogChooser = new FileDialogChooser(FileDialogChooser.ChooserDirectory.EXPORT_DIR, iconSet, preferenceStore, columnSpec);
        fileDialogChooser.setTitleText("Export to");

        final JFileChooser fileChooser = fileDialogChooser.getChooser();
        // A null section leaves no suggested file name; otherwise the section's file name is
        // offered as the starting selection.
        fileChooser.setSelectedFile(section != null ? new File(section.getFileName()) : null);

        // The extension of the last successful export is kept under this key. It preselects the
        // matching filter and is rewritten only at the end, so a cancelled dialog or a refused
        // overwrite leaves it unchanged.
        final PreferenceEntry entry = new PreferenceEntry(preferenceStore, "export.target.file.extension");
        ExportFileFilter selectedFilter = null;
        final String extension = entry.getValue();

        final ArrayList<ExportFileFilter> list = new ArrayList<ExportFileFilter>();
        // If several formats share the stored extension, the last one in the array becomes the
        // preselected filter.
        for (final ExportFormat format : formats) {
            final ExportFileFilter fileFilter = new ExportFileFilter(format);
            if (format.extension.equals(extension)) {
                selectedFilter = fileFilter;
            }
            list.add(fileFilter);
        }

        fileDialogChooser.setFilters(list.toArray(new FileFilter[0]));
        if (selectedFilter != null) {
           fileDialogChooser.setFilter(selectedFilter);
        }

        // Cancelling the save dialog returns null before anything is stored.
        if (!fileDialogChooser.confirmSave("Export")) {
           return null;
        }

        File destinationHtmlFile = fileDialogChooser.getChosenFile();
        // The filter active when the dialog closed decides the format, even if the typed name
        // carries a different extension.
        final ExportFileFilter fileFilter2 = (ExportFileFilter)fileChooser.getFileFilter();
        final String name = destinationHtmlFile.getName();
        // Only a name with no dot at all gets the active filter's extension appended as is. For
        // example, "report" becomes "report" plus the extension, while "report.old" is kept
        // unchanged.
        if (!name.contains(".")) {
           if (fileFilter2 == null) {
              Checks.fail();
           }
           destinationHtmlFile = new File(FileUtils.getPath(destinationHtmlFile) + fileFilter2.getExtension());
        }

        final ExportFormat format2 = fileFilter2.format;
        // The format is recorded in formatSelection before the overwrite question, so it stays
        // selected even if the user then cancels.
        formatSelection.setSelected(format2);

        // For an existing file, only the first button (index 0) continues; any other result
        // returns null. An existing file that cannot be written raises FileAccessException instead
        // of being returned.
        if (destinationHtmlFile.exists()) {
           if (Dialogs.showQuestionDialog("The file " + name + " already exists.\nDo you want to replace existing file?", "Acme Analyzer 2024.9-b159", new String[] { "Replace", "Cancel" }, 0) != 0) {
              return null;
           }
           if (!destinationHtmlFile.canWrite()) {
              throw new FileAccessException("You do not have permissions to write in file \"" + destinationHtmlFile.getName() + "\"");
           }
        }
        entry.setValue(format2.extension);
        return destinationHtmlFile;
    }

    /**
     * Loads value into the column's rendering state: a fresh CellState is filled with the value
     * and handed to createComponent, after which the column's getters reflect this value. Callers
     * must do this before reading text or items from the column.
     */
    public static <T> void pushValue(@NotNull final ColumnDefinition<? super T> column, @NotNull final T value) {
        if (column == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (value == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        final CellState cellState = new CellState();
        cellState.set(value, false, -1, null);
        column.createComponent(cellState);
    }

    @SneakyThrows
    static <T> void writeCell(final Writer writer, final ColumnHtmlRenderer<T> columnHtmlRenderer, final T value, final TreeAssets treeAssets, final boolean withoutCellTag) {
        if (!withoutCellTag) {
            writer.append("<td>");
        }

        pushValue(columnHtmlRenderer, value);
        writeRow(columnHtmlRenderer, writer, treeAssets);

        if (!withoutCellTag) {
            writer.append("</td>");
        }
    }

    @SneakyThrows
    static <T> void writeFormattedCell(final Writer writer, final ColumnFormatter.ValueFormatter<T> valueFormatter, final T value) {
        writer.append("<td>");
        writer.append(valueFormatter.format(value));
        writer.append("</td>");
    }

    @SneakyThrows
    private static void writeRow(final Row row, final Writer writer, final TreeAssets treeAssets) {
        final HtmlCellWriter htmlCellWriter = new HtmlCellWriter(treeAssets);
        for (int i = 0; i < row.getItemCount(); ++i) {
            final Object item = row.getItem(i);
            if (!(item instanceof String)) {
                if (item instanceof LongText) {
                    final Style style = row.getStyle(i);
                    if (style == null) {
                        Checks.fail();
                    }
                    htmlCellWriter.writeText(((LongText)item).truncate(500), style, writer);
                }
                else if (item instanceof Dimens) {
                    // Flushing before the space keeps text the cell writer still holds ahead of
                    // the space in the output.
                    htmlCellWriter.flush(writer);
                    writer.append(" ");
                }
                else {
                    if (!(item instanceof Icon)) {
                        throw new UnsupportedOsException(item);
                    }
                    final String iconPath = treeAssets.getIconPath((Icon)item);
                    htmlCellWriter.writeImage(iconPath, writer);
                }
            }
            else {
                final Style style2 = row.getStyle(i);
                if (style2 == null) {
                    Checks.fail();
                }
                htmlCellWriter.writeText((String)item, style2, writer);
            }
        }
        // The final flush writes out whatever the cell writer still holds after the last item.
        htmlCellWriter.flush(writer);
    }

    /**
     * The main column must be an HTML renderer; the other columns must be of a kind that can be exported.
     */
    static void validateView(@NotNull final DataView<?> dataView) {
        if (dataView == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (dataView.getSection() == ExportSection.NONE) {
            Checks.fail();
        }

        final Column mainColumn = dataView.getMainColumn();
        for (final Column column : dataView.getColumns()) {
            @NotNull
            final ColumnDefinition definition = column.definition;
            // The main column is matched by reference, not by equals.
            if (mainColumn == column) {
                if (!(definition instanceof ColumnHtmlRenderer)) {
                    throw new UnsupportedOsException(definition);
                }
                continue;
            }
            else {
                if (definition instanceof ColumnHtmlRenderer) {
                    continue;
                }
                if (definition instanceof FormattedValue) {
                    continue;
                }
                if (definition instanceof ColumnFormatter.ValueFormatter) {
                    continue;
                }
                if (definition instanceof Exportable) {
                    continue;
                }
                throw new UnsupportedOsException(definition);
            }
        }
    }

    @NotNull
    public static <ElementType> String formatCell(@NotNull final ElementType obj, @NotNull final Column<ElementType> column, @NotNull final ExportFormat exportFormat) {
        if (obj == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (column == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (exportFormat == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }

        @NotNull
        final ColumnDefinition definition = column.definition;
        if (definition instanceof Exportable) {
            // An Exportable writes its own text for the given format into a fresh builder after
            // pushValue has loaded the value.
            pushValue(definition, obj);
            final StringBuilder sb = new StringBuilder();
            ((Exportable)definition).appendTo(exportFormat, sb);
            final String s = sb.toString();
            if (s != null) {
                return s;
            }
        }
        else if (definition instanceof ColumnHtmlRenderer) {
            // For renderer columns the result is the renderer's getText after loading the value,
            // the same for every exportFormat.
            pushValue(definition, obj);
            final String text = ((ColumnHtmlRenderer)definition).getText();
            if (text != null) {
                return text;
            }
        }
        else if (definition instanceof FormattedValue) {
            // FormattedValue takes the value through setValue rather than pushValue; an absent
            // value exports as an empty string in every format.
            final FormattedValue formattedValue = (FormattedValue)definition;
            formattedValue.setValue(obj);

            if (!formattedValue.hasValue()) {
                return "";
            }

            final StringBuilder sb2 = new StringBuilder();
            // CSV prefers getCsvText and falls back to getPlainText when it is null; prefix,
            // suffix and percent are not added in this case.
            if (exportFormat == ExportFormat.CSV) {
                final String csvText = formattedValue.getCsvText();
                if (csvText != null) {
                    sb2.append(csvText);
                }
                else {
                    sb2.append(formattedValue.getPlainText());
                }
            }
            else {
                // Only CSV and TXT are handled for this kind; any other format throws.
                if (exportFormat != ExportFormat.TXT) {
                    throw new UnsupportedOsException(exportFormat);
                }
                final String prefix = formattedValue.getPrefix();
                if (prefix != null) {
                    sb2.append(normalizeSymbols(prefix));
                }
                sb2.append(formattedValue.getText());
                final String suffix = formattedValue.getSuffix();
                if (suffix != null) {
                    sb2.append(normalizeSymbols(suffix));
                }
                // The percent text loses its spaces and is right-aligned in a field of 5
                // characters, or 6 when wide, after one separating space. Example: "12 %" becomes
                // "12%" of length 3, so with wide false 5 - 3 = 2 pad spaces follow the separator,
                // giving three spaces and then "12%".
                if (formattedValue.hasPercent()) {
                    sb2.append(" ");
                    final String percent = StringUtils.replace(formattedValue.getPercentText(), " ", "");
                    StringUtils.appendRepeated(sb2, ' ', (formattedValue.wide ? 6 : 5) - percent.length());
                    sb2.append(percent);
                }
            }
            final String string = sb2.toString();
            if (string != null) {
                return string;
            }
        }
        else if (definition instanceof ColumnFormatter.ValueFormatter) {
            final String formatted = ((ColumnFormatter.ValueFormatter)definition).format(obj);
            if (formatted != null) {
                return formatted;
            }
        }
        else {
            if (definition instanceof SpacerColumn) {
                return "";
            }
            throw new UnsupportedOsException(definition);
        }

        // Reached only when getText or a formatter above returned null.
        throw new IllegalStateException("Method must not return null");
    }

    /**
     * Replaces a leading less-or-equal, greater-or-equal or approximately-equal sign with plain ASCII.
     */
    private static String normalizeSymbols(final String s) {
        if (s.isEmpty()) {
            return s;
        }
        // Only the first character is examined and later symbols stay; e.g. "≤5" becomes "<=5" and
        // "≈3" becomes "~ 3".
        final char char1 = s.charAt(0);
        if (char1 == '\u2264') {
            return "<=" + s.substring(1);
        }
        if (char1 == '\u2265') {
            return ">=" + s.substring(1);
        }
        if (char1 == '\u2248') {
            return "~ " + s.substring(1);
        }
        return s;
    }

    /**
     * s may be null, but s2 may not; the StringUtils.merge result is passed through doubleQuotes.
     */
    public static String escapeQuotedWith(@Nullable final String s, @NotNull final String s2) {
        if (s2 == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        return doubleQuotes(StringUtils.merge(s, s2));
    }

    /**
     * Doubles every quote character in the text.
     */
    public static String doubleQuotes(@NotNull final String s) {
        if (s == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Without any quote character the same string is returned unchanged.
        if (!s.contains("\"")) {
            return s;
        }

        // Twice the length covers the case where every character is a quote; e.g. a"b becomes
        // a""b.
        final StringBuilder sb = new StringBuilder(s.length() * 2);
        for (int i = 0; i < s.length(); ++i) {
            final char char1 = s.charAt(i);
            if (char1 == '\"') {
                sb.append(char1);
            }
            sb.append(char1);
        }
        return sb.toString();
    }

    @NotNull
    public static BufferedImage createImage(final int width, final int height) {
        if (width <= 0) {
            Checks.fail();
        }
        if (height <= 0) {
            Checks.fail();
        }
        return new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
    }

    /**
     * Chooser filter tied to one ExportFormat; exportWithDialog reads format back from the active
     * filter to learn what the user picked.
     */
    private static final class ExportFileFilter extends FileFilter
    {
        @NotNull
        public final ExportFormat format;

        public ExportFileFilter(@NotNull final ExportFormat format) {
            if (format == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            this.format = format;
        }

        @Override
        public boolean accept(@NotNull final File file) {
            if (file == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // Directories always pass, so the user can still navigate into them.
            return file.isDirectory() || FileUtils.hasExtension(file, this.getExtension());
        }

        @Override
        public String getDescription() {
            return this.format.description;
        }

        @NotNull
        public String getExtension() {
            // This extension is also appended to typed names without one, so it must be non-null
            // here.
            final String extension = this.format.extension;
            if (extension == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return extension;
        }
    }
}
