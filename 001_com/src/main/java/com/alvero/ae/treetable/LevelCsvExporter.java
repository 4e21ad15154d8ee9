package com.alvero.ae.treetable;

import com.alvero.ProfilerConfig;
import com.alvero.ae.tree.AbstractListModel;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import lombok.SneakyThrows;

import java.io.Writer;
import java.util.List;

/**
 * Writes the visible tree as CSV, one row per node in depth-first order, with every cell quoted. A
 * "Level" column is added only when some root has children.
 */
public final class LevelCsvExporter<T> {

    @NotNull
    private final ActionGroup<T> model;

    public LevelCsvExporter(@NotNull ActionGroup<T> model) {
        ExportDialogs.checkColumns(model);
        this.model = model;
    }

    public void writeCsv(@NotNull Writer out) {
        // A flat list gets no Level column, because every row would be level 1.
        boolean withLevel = hasChildRows(model.getTreeModel());
        writeHeader(out, withLevel);
        // A null row stands for the invisible top, so it writes nothing and only walks the roots,
        // which get level 1.
        writeRow(out, null, withLevel, 0);
    }

    private boolean hasChildRows(@NotNull AbstractListModel<T> model) {
        Object[] roots = model.getRoots();
        for (Object root : roots) {
            // Only roots are checked: with no root children, no deeper rows can exist.
            if (model.getVisibleChildren((T) root).length > 0) {
                return true;
            }
        }
        return false;
    }

    @SneakyThrows
    private void writeHeader(@NotNull Writer out, boolean withLevel) {
        List<TreeColumn<T>> columnList = model.getColumnDefsInView();
        int columnCount = columnList.size();
        for (int col = 0; col < columnCount; col++) {
            TreeColumn<T> column = columnList.get(col);
            out.append("\"");
            out.append(ExportDialogs.escapeQuotes(column.name));
            out.append("\"");
            // The comma goes between columns only. A trailing comma would add an empty column.
            if (col != columnCount - 1) {
                out.append(",");
            }
        }
        if (withLevel) {
            // The leading comma relies on at least one column before it, which checkColumns in the
            // constructor is expected to ensure.
            out.append(",\"Level\"");
        }
        out.append(ProfilerConfig.lineSeparator);
    }

    @SneakyThrows
    private void writeRow(@NotNull Writer out, @Nullable T row, boolean withLevel, int level) {
        AbstractListModel<T> treeModel = model.getTreeModel();
        if (row != null) {
            int columnCount = model.getColumnModel().getColumnCount();
            for (int col = 0; col < columnCount; col++) {
                TreeColumn<T> column = model.columnAt(col);
                out.append("\"");
                out.append(ExportDialogs.escapeQuotes(ExportDialogs.cellToText(row, column, ExportFormat.CSV)));
                out.append("\"");
                if (col != columnCount - 1) {
                    out.append(",");
                }
            }
            if (withLevel) {
                out.append(",");
                out.append("\"");
                out.append(Integer.toString(level));
                out.append("\"");
            }
            out.append(ProfilerConfig.lineSeparator);
        }

        // Children of collapsed nodes are skipped unless expandAll is set, so the CSV matches what
        // the table shows.
        if (model.getOptions().expandAll || model.isExpanded(row)) {
            Object[] children = treeModel.getVisibleChildren(row);
            for (Object childNode : children) {
                writeRow(out, (T) childNode, withLevel, level + 1);
            }
        }
    }
}
