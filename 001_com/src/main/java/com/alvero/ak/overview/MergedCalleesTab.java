/*
 * Supplies a "Merged Callees" tab whose content is built from a fixed Database and Metric array
 * for the CodePoint found in the current action context, always measured as CPU. isApplicable and
 * createComponent run the same context lookup, so the host should call createComponent only after
 * isApplicable has returned true. If the lookup gives null, createComponent calls Checks.fail
 * before it reaches the builder.
 */
package com.alvero.ak.overview;

import com.alvero.actions.MergedCalleesAction2;
import com.alvero.di.AppComponent2;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ContextQueries;
import com.alvero.util2.Checks;
import com.alvero.snapshot.CodePoint;
import com.alvero.graph.Database;
import com.alvero.graph.Metric;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class MergedCalleesTab extends ViewProvider {
    /**
     * Public so other code can show the same hint; getEmptyMessage returns it when the context
     * yields no CodePoint.
     */
    public static final String NO_METHOD_SELECTED = "No method is selected in the upper table";

    @NotNull
    private final AppComponent2 dataSet;
    @NotNull
    private final Database methodTree;

    @NotNull
    private final Metric[] callees;

    public MergedCalleesTab(@NotNull AppComponent2 dataSet, @NotNull Database methodTree, @NotNull Metric[] callees) {
        super("Merged Callees");
        if (dataSet == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (methodTree == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (callees == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        this.dataSet = dataSet;
        this.methodTree = methodTree;
        this.callees = callees;
    }

    @Override
    public @NotNull String getEmptyMessage() {
        return NO_METHOD_SELECTED;
    }

    @Override
    public @NotNull String getDescription() {
        return "Merged callees for method selected in the upper table";
    }

    @Override
    public boolean isApplicable(@NotNull ActionContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Applicability depends only on whether the context yields a CodePoint; nothing else about
        // the selection is checked.
        CodePoint method = ContextQueries.findCompleteSnapshot(context);
        return method != null;
    }

    @Override
    @NotNull
    public JComponent createComponent(@NotNull ActionContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        CodePoint method = ContextQueries.findCompleteSnapshot(context);
        if (method == null) {
            Checks.fail();
        }
        // The measure kind is fixed to CPU here, unlike ThreadStateView, which takes it as a
        // constructor argument.
        JComponent mergedCallees = MergedCalleesAction2.buildDiffMergedCallees(dataSet, methodTree, callees, method, MeasureKind.CPU);
        if (mergedCallees == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return mergedCallees;
    }
}
