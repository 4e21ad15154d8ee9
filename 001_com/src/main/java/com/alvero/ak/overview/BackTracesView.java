/*
 * Shows back traces for the method selected in the upper table as a call tree panel.
 * BackTracesAction.buildBackTraces builds the panel from the stored snapshot context, the optional
 * thread marker and the measure kind. isApplicable and createComponent both read the selected
 * method from the action context, so a component is expected only for a context that already
 * passed isApplicable.
 */
package com.alvero.ak.overview;

import com.alvero.actions.BackTracesAction;
import com.alvero.di.AppComponent2;
import com.alvero.graph.CodePoint;
import com.alvero.graph.Database;
import com.alvero.graph.SnapshotContext;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ui.MeasureKind;
import com.alvero.ak.alloc.CallTreePanel;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.Selections;
import com.alvero.util2.Checks;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BackTracesView extends ViewProvider {
    public static final String NO_METHOD_MESSAGE = "No method is selected in the upper table";

    @NotNull
    private final AppComponent2 project;
    @NotNull
    private final SnapshotContext context;
    @Nullable
    private final HeapMarker thread;
    @NotNull
    private final MeasureKind traceKind;

    public BackTracesView(@NotNull AppComponent2 project, @NotNull Database snapshot, @Nullable HeapMarker thread, @NotNull MeasureKind traceKind) {
        // A bare Database is wrapped in a new SnapshotContext with a null second argument, so both
        // constructors end up storing the same kind of state.
        this(project, new SnapshotContext(snapshot, null), thread, traceKind);
    }

    public BackTracesView(@NotNull AppComponent2 project, @NotNull SnapshotContext context, @Nullable HeapMarker thread, @NotNull MeasureKind traceKind) {
        super("Back Traces");

        this.project = project;
        this.context = context;
        this.thread = thread;
        this.traceKind = traceKind;
    }

    @Override
    public boolean isApplicable(@NotNull ActionContext ca) {
        return Selections.getSelectedMethod(ca) != null;
    }

    @Override
    @NotNull
    public JComponent createComponent(@NotNull ActionContext ca) {
        CodePoint point = Selections.getSelectedMethod(ca);
        if (point == null) {
            Checks.fail();
        }

        // thread may be null and is forwarded as is; traceKind picks which measure the back traces
        // are built for.
        CallTreePanel treePanel = BackTracesAction.buildBackTraces(project, this.context, point, thread, traceKind);
        //noinspection ConstantConditions
        return treePanel;
    }

    @Override
    @NotNull
    public String getEmptyMessage() {
        return NO_METHOD_MESSAGE;
    }

    @Override
    @NotNull
    public String getDescription() {
        return "Back traces for method selected in the upper table";
    }
}
