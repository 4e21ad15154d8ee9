package com.alvero.ae.treetable;

import com.alvero.ProfilerConfig;
import com.alvero.ae.tree.AbstractListModel;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.MutableFlag;
import lombok.SneakyThrows;

import java.io.Writer;

/**
 * Writes the visible tree as plain comma-separated text. Each depth below the roots is indented by
 * two spaces, and a blank line is placed before every root except the first.
 */
public final class IndentedCsvExporter<T> {

    @NotNull
    private final ActionGroup<T> model;

    public IndentedCsvExporter(@NotNull ActionGroup<T> model) {
        ExportDialogs.checkColumns(model);
        this.model = model;
    }

    public final void exportIndented(@NotNull Writer out) {
        // The null row stands for the invisible top, so roots arrive with indent 1. The flag
        // records whether a root has already been written.
        writeIndentedRow(out, null, 0, new MutableFlag());
    }

    @SneakyThrows
    private void writeIndentedRow(
            @NotNull Writer out,
            @Nullable T row,
            int indent,
            @NotNull MutableFlag firstRow)
    {
        AbstractListModel<T> treeModel = model.getTreeModel();
        if (row != null) {
            int columnCount = model.getColumnModel().getColumnCount();
            if (indent == 1) {
                // The flag is set by the first root, so the separating blank line appears only
                // between root groups, never at the start.
                if (firstRow.getValue()) {
                    out.append(ProfilerConfig.lineSeparator);
                } else {
                    firstRow.setValue(true);
                }
            }
            for (int i = 1; i < indent; ++i) {
                out.append("  ");
            }
            for (int col = 0; col < columnCount; col++) {
                TreeColumn<T> column = model.columnAt(col);
                // Cells are neither quoted nor escaped here, unlike in the level exporter, so this
                // output is meant for reading rather than strict CSV parsing.
                out.append(ExportDialogs.cellToText(row, column, ExportFormat.CSV));
                if (col != columnCount - 1) {
                    out.append(",");
                }
            }
            out.append(ProfilerConfig.lineSeparator);
        }
        if (model.getOptions().expandAll || model.isExpanded(row)) {
            Object[] children = treeModel.getVisibleChildren(row);
            for (Object childNode : children) {
                writeIndentedRow(out, (T) childNode, indent + 1, firstRow);
            }
        }
    }

}
