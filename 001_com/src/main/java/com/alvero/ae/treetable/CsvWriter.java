/*
 * Exports an event table as CSV, with every field in double quotes. A header row comes first:
 * "ID", one name per column, and extra derived columns after the primary column (thread name) and
 * the frame column (top method and top non-filtered method). Then one row follows per index
 * yielded by the table's iterator, and each positive frame id found along the way is marked in
 * rowMarks. IOExceptions from the writer are rethrown unchecked through sneakyThrow.
 */
package com.alvero.ae.treetable;

import com.alvero.ProfilerConfig;
import com.alvero.ae.calltree.EventTreePanel;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.IndexIterator;
import com.alvero.snapshot.NameRecord;
import com.alvero.snapshot.StringColumn;
import com.alvero.marker.PooledMarker;

import lombok.Lombok;

import java.io.IOException;
import java.io.Writer;

public final class CsvWriter {
    @NotNull
    private final Database data;
    @NotNull
    private final EventTable table;
    @NotNull
    private final PooledMarker rowMarks;

    public CsvWriter(@NotNull EventTable table, @NotNull Database data, @NotNull PooledMarker rowMarks) {
        this.data = data;
        this.table = table;
        this.rowMarks = rowMarks;
    }

    /**
     * The header must come before the rows. The writer is neither flushed nor closed here, so the
     * caller owns it.
     */
    public void write(Writer writer) {
        writeHeader(writer);
        writeRows(writer);
    }

    /**
     * Turns spaces, dots and slashes into underscores, for example "call tree/self.time" becomes
     * "call_tree_self_time".
     */
    private static String sanitizeHeader(String name){
        return name.replace(' ', '_').replace('.', '_').replace('/', '_');
    }

    private void writeHeader(Writer writer) {
        try {
            writer.append("\"ID\"");
            for (EventColumn column : table.getColumns()) {
                var columnName = sanitizeHeader(column.name);
                writer.append(",");
                writer.append('"');
                // A long column is named after the parent table, for example "Foo.Bar" gives
                // "Foo_Bar_id"; requireNonNull fails if the table has no parent.
                if (column.isLong()) {
                    writer.append(sanitizeHeader(Preconditions2.requireNonNull(table.getParentTable()).getFullName()));
                    writer.append("_id");
                } else {
                    writer.append(columnName);
                }
                writer.append('"');

                // These extra header cells must appear in the same places as the extra cells that
                // writeRows adds, or the columns shift.
                if (column == table.primaryColumn) {
                    writer.append(",\"thread_name\"");
                } else if (column == table.frameColumn) {
                    writer.append(",\"top_method\"");
                    writer.append(",\"top_non_filtered_method\"");
                }
            }
            writer.append(ProfilerConfig.lineSeparator);
        } catch (IOException e) {
            throw Lombok.sneakyThrow(e);
        }
    }

    private void writeRows(Writer writer) {
        try {
            for (IndexIterator iterator = table.getIterator(); iterator.hasNext(); ) {
                // The iterator's index is both the ID field and the row argument for every column
                // lookup.
                int nodeId = iterator.nextIndex();
                writer.append("\"");
                writer.append(Integer.toString(nodeId));
                writer.append("\"");
                for (EventColumn column : table.getColumns()) {
                    writer.append(",\"");
                    if (column instanceof StringColumn) {
                        // A null string becomes "<null>". Name records only have their quotes
                        // escaped, and every other column is written as its long value.
                        writer.append(ExportDialogs.toCsvField(((StringColumn) column).getString(nodeId), "<null>"));
                    } else if (column instanceof NameRecord) {
                        writer.append(ExportDialogs.escapeQuotes(((NameRecord) column).getSymbolName(nodeId)));
                    } else {
                        writer.append(Long.toString(column.getValueAt(nodeId)));
                    }
                    writer.append("\"");
                    if (column == table.primaryColumn) {
                        // The primary column's value is read as a thread id to format the
                        // thread_name cell.
                        int threadId = (int) column.getValueAt(nodeId);
                        writer.append(",\"");
                        writer.append(ExportDialogs.escapeQuotes(EventTreePanel.formatClassName(data, threadId)));
                        writer.append("\"");
                    } else if (column == table.frameColumn) {
                        int frameId = (int) column.getValueAt(nodeId);
                        writer.append(",\"");
                        // The third argument false gives the top_method cell and true gives the
                        // top_non_filtered_method cell, matching the header order.
                        writer.append(ExportDialogs.escapeQuotes(EventTreePanel.formatObjectId(data, frameId, false, true)));
                        writer.append("\"");
                        writer.append(",\"");
                        writer.append(ExportDialogs.escapeQuotes(EventTreePanel.formatObjectId(data, frameId, true, true)));
                        writer.append("\"");
                        // Only frame ids above zero are marked, so zero and negative ids leave
                        // rowMarks unchanged.
                        if (frameId > 0) {
                            rowMarks.mark(frameId);
                        }
                    }
                }
                writer.append(ProfilerConfig.lineSeparator);
            }
        } catch (IOException e) {
            throw Lombok.sneakyThrow(e);
        }
    }
}
