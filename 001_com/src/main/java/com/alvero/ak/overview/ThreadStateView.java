/*
 * Supplies a "Merged Callees" tab like MergedCalleesTab, but builds a non-diff view from a
 * SnapshotContext, an optional HeapMarker and a caller-chosen MeasureKind. The Database
 * constructor wraps the tree in a new SnapshotContext and delegates, so both constructors fill the
 * same four fields. Applicability is decided by a CodePoint lookup in the action context.
 * createComponent fetches the CodePoint again through requireValidSnapshot and hands everything to
 * the merged-callees builder.
 */
package com.alvero.ak.overview;

import com.alvero.actions.MergedCalleesAction2;
import com.alvero.di.AppComponent2;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ContextQueries;
import com.alvero.snapshot.CodePoint;
import com.alvero.graph.Database;
import com.alvero.graph.SnapshotContext;
import com.alvero.core.snapshot.HeapMarker;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ThreadStateView extends ViewProvider {
    @NotNull
    public static final String NO_METHOD_SELECTED_HINT = "No method is selected in the upper table";
    @NotNull
    private final AppComponent2 dataSet;
    private final SnapshotContext treeModel;
    /**
     * May be null; the four-argument constructor marks it nullable, and it goes straight to the
     * builder.
     */
    private final HeapMarker filter;
    private final MeasureKind metric;

    /**
     * Wraps the Database in a SnapshotContext whose second argument is null; because Java requires
     * this(...) to come first, the delegated constructor's null checks run before the ones below.
     */
    public ThreadStateView(@NotNull AppComponent2 dataSet, @NotNull Database methodTree, HeapMarker filter, MeasureKind metric) {
        this(dataSet, new SnapshotContext(methodTree, null), filter, metric);
        if (dataSet == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (methodTree == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
    }

    public ThreadStateView(@NotNull AppComponent2 dataSet, @NotNull SnapshotContext treeModel, @Nullable HeapMarker filter, @NotNull MeasureKind metric) {
        super("Merged Callees");
        if (dataSet == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (treeModel == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (metric == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        this.dataSet = dataSet;
        this.treeModel = treeModel;
        this.filter = filter;
        this.metric = metric;
    }

    @Override
    public @NotNull String getEmptyMessage() {
        return NO_METHOD_SELECTED_HINT;
    }

    @Override
    public @NotNull String getDescription() {
        return "Merged callees for method selected in the upper table";
    }

    @Override
    public boolean isApplicable(@NotNull ActionContext actionContext) {
        if (actionContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // True only when a CodePoint can be found; otherwise the host shows
        // NO_METHOD_SELECTED_HINT.
        CodePoint method = ContextQueries.findCompleteSnapshot(actionContext);
        return method != null;
    }

    @Override
    @NotNull
    public JComponent createComponent(@NotNull ActionContext actionContext) {
        if (actionContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Uses a different lookup from isApplicable, and its result goes to the builder with no
        // local null check.
        CodePoint method = ContextQueries.requireValidSnapshot(actionContext);
        JComponent mergedCallees = MergedCalleesAction2.buildMergedCallees(dataSet, treeModel, method, filter, metric);
        if (mergedCallees == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return mergedCallees;
    }
}
