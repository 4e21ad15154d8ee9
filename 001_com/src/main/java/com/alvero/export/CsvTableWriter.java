/*
 * Writes an event table as CSV to a caller-supplied writer: first a header line, then one line per
 * row id, with every value in double quotes. The header starts with "ID", then gives one column
 * per table column, adding "thread_name" after the thread column and two top-method columns after
 * the frame column. Data rows add the same extra cells in the same places, built from the
 * database. Each positive frame id written is marked in the row tracker as a side effect. Checked
 * I/O exceptions are rethrown without being declared.
 */
package com.alvero.export;

import com.alvero.AgentSettings;
import com.alvero.graph.Database;
import com.alvero.graph.EventColumn;
import com.alvero.graph.EventTable;
import com.alvero.graph.IntCursor;
import com.alvero.graph.StringColumn;
import com.alvero.graph.StringValue;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.columns.TreeTablePanel;
import com.alvero.util2.Checks;

import java.io.Writer;

import org.jetbrains.annotations.NotNull;

/**
 * Writes an {@link EventTable} to a writer in CSV format.
 */
public final class CsvTableWriter {
    private final @NotNull Database tableData;
    private final @NotNull EventTable tableModel;
    /**
     * Receives every positive frame id that appears in the frame column while rows are written.
     */
    private final @NotNull PooledBitMarker rowTracker;

    public CsvTableWriter(@NotNull EventTable tableModel, @NotNull Database tableData, @NotNull PooledBitMarker rowTracker) {
        this.tableData = tableData;
        this.tableModel = tableModel;
        this.rowTracker = rowTracker;
    }

    /**
     * The header must come first so the column order matches the rows. The writer is left open and
     * unflushed for the caller.
     */
    public void writeCsv(Writer writer) {
        writeHeader(writer);
        writeRows(writer);
    }

    /**
     * Replaces spaces, dots and slashes in a column name with underscores.
     *
     * @param name column name to sanitize
     */
    private static String sanitizeColumnName(String name) {
        // For example, "cpu time/ms.avg" becomes "cpu_time_ms_avg".
        return name.replace(' ', '_').replace('.', '_').replace('/', '_');
    }

    /**
     * Writes the table header
     *
     * @param writer output destination, receiving comma-separated column names
     */
    private void writeHeader(Writer writer) {
        try {
            String name;
            writer.append("\"ID\"");
            for (EventColumn column : tableModel.getColumns()) {
                name = sanitizeColumnName(column.name);
                writer.append(",");
                writer.append('"');
                // A searchable column is headed by its parent table's sanitized qualified name
                // plus "_id" instead of by its own name, so such a table needs a parent.
                if (column.isSearchable()) {
                    final EventTable parentTable = tableModel.getParentTable();
                    if (parentTable == null)
                        Checks.assertionFailed();
                    writer.append(sanitizeColumnName(parentTable.getQualifiedName()));
                    writer.append("_id");
                }
                else
                    writer.append(name);
                writer.append('"');
                // These extra header cells must stay in step with the extra cells added in
                // writeRows, or the data columns would shift under the wrong headings.
                if (column == tableModel.threadColumn) {
                    writer.append(",\"thread_name\"");
                }
                else if (column == tableModel.frameColumn) {
                    writer.append(",\"top_method\"");
                    writer.append(",\"top_non_filtered_method\"");
                }
            }
            writer.append(AgentSettings.lineSeparator);
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Writes all data rows of the table in {@link EventTable#iterateIds()} order.
     *
     * @param writer output destination, receiving comma-separated values
     */
    private void writeRows(Writer writer) {
        try {
            String stringValue;
            int frameId;
            int threadId;

            // Each row begins with its id in quotes, filling the "ID" header column.
            final IntCursor cursor = tableModel.iterateIds();
            while (cursor.hasNext()) {
                final int id = cursor.nextInt();
                writer.append("\"");
                writer.append(Integer.toString(id));
                writer.append("\"");
                for (final EventColumn column : tableModel.getColumns()) {
                    writer.append(",\"");
                    // StringColumn is tested before StringValue, so a column that is both takes
                    // the first branch. Any other column is written as its long value, for example
                    // 42 as "42".
                    if (column instanceof StringColumn) {
                        final StringColumn stringColumn = (StringColumn) column;
                        stringValue = stringColumn.getString(id);
                        writer.append(ExportHelper.escapeQuotedWith(stringValue, "<null>"));
                    }
                    else if (column instanceof StringValue) {
                        writer.append(ExportHelper.doubleQuotes(((StringValue) column).getString(id)));
                    }
                    else {
                        writer.append(Long.toString(column.getLong(id)));
                    }
                    writer.append("\"");
                    // The thread column is followed by the thread name, the frame column by both top methods
                    if (column == tableModel.threadColumn) {
                        // The long value is narrowed to an int thread id, which is then formatted
                        // into a display name.
                        threadId = (int) column.getLong(id);
                        writer.append(",\"");
                        writer.append(ExportHelper.doubleQuotes(TreeTablePanel.formatName(tableData, threadId)));
                        writer.append("\"");
                    }
                    else if (column == tableModel.frameColumn) {
                        frameId = (int) column.getLong(id);
                        writer.append(",\"");
                        // The two calls differ only in the first flag. They fill "top_method" and
                        // then "top_non_filtered_method", in that order.
                        writer.append(ExportHelper.doubleQuotes(TreeTablePanel.formatLocation(tableData, frameId, false, true)));
                        writer.append("\"");
                        writer.append(",\"");
                        writer.append(ExportHelper.doubleQuotes(TreeTablePanel.formatLocation(tableData, frameId, true, true)));
                        writer.append("\"");
                        // Only positive frame ids are marked. Zero and negative ids are written
                        // but not tracked.
                        if (frameId > 0)
                            rowTracker.mark(frameId);
                    }
                }
                writer.append(AgentSettings.lineSeparator);
            }
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The unchecked cast lets checked exceptions such as an IOException from the writer escape
     * without a throws clause. The return type lets callers write "throw sneakyThrow(e)", so the
     * compiler treats the catch block as ending the method.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
