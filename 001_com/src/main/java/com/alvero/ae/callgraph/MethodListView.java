/*
 * Renders each row's source point as a method label. All drawing goes through one
 * MethodLabelWriter, which is set to method-list mode and writes into this builder.
 */
package com.alvero.ae.callgraph;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.IconSet;
import com.alvero.ae.methodlist.CallKind;
import com.alvero.ae.methodlist.MethodLabelWriter;
import com.alvero.ae.methodlist.SourcePoint;
import com.alvero.ae.tree.ActionContext;

public class MethodListView<T extends SourcePoint> extends ElementBuilder<T> {
    @NotNull private final MethodLabelWriter methodList;

    public MethodListView(@NotNull IconSet icons) {
        methodList = new MethodLabelWriter(this, icons).setMode(CallKind.METHOD_LIST);
    }

    @Override
    protected void configure(@NotNull ActionContext<? extends T> row) {
        // The single writer is shared by all rows, so it is pointed at this row's method before
        // each write.
        methodList.setEntry(row.value.method).write();
    }
}
