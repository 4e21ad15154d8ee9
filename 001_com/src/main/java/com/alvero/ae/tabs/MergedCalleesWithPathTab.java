/*
 * Tab that, for the selected tree in the context, builds a merged callees view from a
 * ProfileSource, with an optional marker filter and a caller-chosen cost category. Construction
 * either takes the ProfileSource directly or wraps a Database in a new one. Both constructors end
 * in the same field assignments.
 */
package com.alvero.ae.tabs;

import com.alvero.actions.MergedCalleesAction;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfileSource;
import com.alvero.marker.MemPartMarker;
import com.alvero.ui.CostCategory;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.context.ContextQueries;

import javax.swing.JComponent;

/**
 * Merged callees tab for the method selected in the upper table, built from a profile source.
 */
public final class MergedCalleesWithPathTab extends ViewTab {
    @NotNull
    public static final String NO_METHOD_MESSAGE = "No method is selected in the upper table";

    @NotNull
    private final ServiceComponent snapshot;

    @NotNull
    private final ProfileSource profileSource;

    /**
     * Null is accepted and passed to the view unchanged.
     */
    @Nullable
    private final MemPartMarker filter;

    @NotNull
    private final CostCategory viewMode;

    public MergedCalleesWithPathTab(@NotNull ServiceComponent snapshot, @NotNull Database classTree, @Nullable MemPartMarker filter, @NotNull CostCategory viewMode) {
        // The Database form wraps classTree in a ProfileSource with null as its second argument.
        this(snapshot, new ProfileSource(classTree, null), filter, viewMode);
    }

    public MergedCalleesWithPathTab(@NotNull ServiceComponent snapshot, @NotNull ProfileSource profileSource, @Nullable MemPartMarker filter, @NotNull CostCategory viewMode) {
        super("Merged callees");
        setDescription("Merged callees for method selected in the upper table");
        this.snapshot = snapshot;
        this.profileSource = profileSource;
        this.filter = filter;
        this.viewMode = viewMode;
    }

    @NotNull
    @Override
    public String getEmptyMessage() {
        // Same text as MergedCalleesTab.NO_METHOD_MESSAGE, kept in this class's own constant.
        return NO_METHOD_MESSAGE;
    }

    @Override
    @Guarded
    public boolean isApplicable(@NotNull ActionContext ctx) {
        Object selectable = ContextQueries.findSelectableTree(ctx);
        // createView fetches its tree through ContextQueries.requireTree, not through the
        // findSelectableTree call checked here.
        return selectable != null;
    }

    @Override
    @Guarded
    @NotNull
    public JComponent createView(@NotNull ActionContext ctx) {
        JComponent mergedCalleesWithPathView = MergedCalleesAction.mergedCalleesView(snapshot, profileSource, ContextQueries.requireTree(ctx), filter, viewMode);

        return mergedCalleesWithPathView;
    }
}
