/*
 * Tab that, when the context yields a selectable tree, builds a merged callees diff view for that
 * method over the stored Metric array, always in the CPU cost category.
 */
package com.alvero.ae.tabs;

import com.alvero.actions.MergedCalleesAction;
import com.alvero.annotations.Contracts;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.Metric;
import com.alvero.ui.CostCategory;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.context.ContextQueries;

import javax.swing.JComponent;

/**
 * Merged callees tab that shows merged callees for a selected method.
 */
public final class MergedCalleesTab extends ViewTab {
    /**
     * Public; MergedCalleesWithPathTab declares an identical string of its own.
     */
    public static final String NO_METHOD_MESSAGE = "No method is selected in the upper table";

    @NotNull
    private final ServiceComponent snapshot;

    @NotNull
    private final Database classTree;

    /**
     * Passed unchanged to every view this tab builds.
     */
    @NotNull
    private final Metric[] nodes;

    public MergedCalleesTab(@NotNull ServiceComponent snapshot, @NotNull Database classTree, @NotNull Metric[] nodes) {
        super("Merged callees");
        setDescription("Merged callees for method selected in the upper table");
        this.snapshot = snapshot;
        this.classTree = classTree;
        this.nodes = nodes;
    }

    @NotNull
    @Override
    public String getEmptyMessage() {
        return NO_METHOD_MESSAGE;
    }

    @Override
    @Guarded
    public boolean isApplicable(@NotNull ActionContext ctx) {
        Object selectable = ContextQueries.findSelectableTree(ctx);
        // Only the presence of a result is checked here; createView then requires the same query
        // to be non-null.
        return selectable != null;
    }

    @Override
    @Guarded
    @NotNull
    public JComponent createView(@NotNull ActionContext ctx) {
        MethodInfo method = Contracts.requireNonNull(ContextQueries.findSelectableTree(ctx));

        // The cost category is fixed to CPU, unlike MergedCalleesWithPathTab, which takes it as a
        // constructor argument.
        JComponent mergedCalleesView = MergedCalleesAction.diffMergedCalleesView(snapshot, classTree, nodes, method, CostCategory.CPU);
        return mergedCalleesView;
    }
}
