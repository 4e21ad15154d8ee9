/*
 * Defines a view tab that shows back traces for the method found in the action context's
 * selectable tree. The tab applies only when ContextQueries finds such a method. createView then
 * passes that method, together with the stored snapshot, profile source, optional selection and
 * cost category, to BackTraceAction.buildBackTraces. Both methods assert that they run on the
 * event thread, and NO_METHOD_MESSAGE is shown while nothing is selected.
 */
package com.alvero.ae.tabs;

import com.alvero.actions.BackTraceAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.context.ContextQueries;
import com.alvero.annotations.PersistentCompute;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ProfileSource;
import com.alvero.ui.CostCategory;

import javax.swing.JComponent;

/**
 * Back traces for the method selected in the upper table.
 */
public final class BackTracesTab2 extends ViewTab {
    /**
     * Public so that CalleesTab can return the same empty-state text.
     */
    public static final String NO_METHOD_MESSAGE = "No method is selected in the upper table";

    @NotNull private final ServiceComponent snapshot;
    @NotNull private final ProfileSource filter;
    @Nullable2 private final MemPartMarker selection;
    @NotNull private final CostCategory kind;

    public BackTracesTab2(
        @NotNull ServiceComponent snapshot,
        @NotNull Database database,
        @Nullable2 MemPartMarker selection,
        @NotNull CostCategory kind
    ) {
        // Convenience constructor that wraps the database in a new ProfileSource with a null
        // second argument, then delegates to the full constructor.
        this(snapshot, new ProfileSource(database, null), selection, kind);
    }

    public BackTracesTab2(
        @NotNull ServiceComponent snapshot,
        @NotNull ProfileSource filter,
        @Nullable2 MemPartMarker selection,
        @NotNull CostCategory kind
    ) {
        super("Back traces");
        setDescription("Back traces for method selected in the upper table");
        this.snapshot = snapshot;
        this.filter = filter;
        this.selection = selection;
        this.kind = kind;
    }

    @Override
    @PersistentCompute
    public boolean isApplicable(@NotNull ActionContext ctx) {
        Preconditions2.assertOnEventThread();
        return ContextQueries.findSelectableTree(ctx) != null;
    }

    @Override
    @PersistentCompute
    @NotNull
    public JComponent createView(@NotNull ActionContext ctx) {
        Preconditions2.assertOnEventThread();
        // requireNonNull depends on isApplicable having found a method for the same context, so
        // createView must only be called after that check has passed.
        MethodInfo method = Preconditions2.requireNonNull(ContextQueries.findSelectableTree(ctx));
        return BackTraceAction.buildBackTraces(snapshot, filter, method, selection, kind);
    }

    @Override
    @NotNull
    public String getEmptyMessage() {
        return NO_METHOD_MESSAGE;
    }
}
