/*
 * Supplies clipboard text for the flame graph: the node from the supplier is exported as CSV
 * through the first column whose layout is a CallTreeRenderer, and null is returned whenever there
 * is nothing to copy.
 */
package com.alvero.ae.flamegraph;

import com.alvero.actions.CopyAction;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ae.methodlist.CallContext;
import com.alvero.ae.methodlist.CallEntry;
import com.alvero.ae.methodlist.CallTreeRenderer;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.ExportDialogs;
import com.alvero.ae.treetable.ExportFormat;

import java.util.function.Supplier;

/**
 * Copies the selected node as CSV text, using the first column whose layout is a CallTreeRenderer.
 */
public final class CsvCopySource extends CopyAction.TextTransferHandler
{
    @NotNull
    private final CallContext model;

    @NotNull
    private final Supplier<CallEntry> nodeSupplier;

    public CsvCopySource(
        @NotNull CallContext model, @NotNull Supplier<CallEntry> nodeSupplier)
    {
        this.model = model;
        this.nodeSupplier = nodeSupplier;
    }

    @Override
    @Nullable
    protected String getText()
    {
        // The supplier is asked on every copy, so the text follows the selection at copy time. No
        // selection gives null.
        CallEntry node = nodeSupplier.get();
        if (node == null) {
            return null;
        }
        // Columns are scanned in order and the loop stops at the first match, so only the earliest
        // CallTreeRenderer column is exported.
        TreeColumn timeColumn = null;
        for (TreeColumn column : model.getColumns().asList()) {
            if (column.getLayout() instanceof CallTreeRenderer) {
                timeColumn = column;
                break;
            }
        }
        // A model without such a column also gives null rather than an empty string.
        if (timeColumn == null) {
            return null;
        }

        return ExportDialogs.cellToText(node, timeColumn, ExportFormat.CSV);
    }
}
