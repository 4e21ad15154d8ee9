/*
 * Shows back traces for the method selected in the upper table as a diff call tree, built by
 * BackTracesAction.buildDiffBackTraces from the snapshot and the stored measures. Like
 * BackTracesView, it reads the selected method in both isApplicable and createComponent, so a
 * component is expected only for a context that passed isApplicable.
 */
package com.alvero.ak.overview;

import com.alvero.actions.BackTracesAction;
import com.alvero.di.AppComponent2;
import com.alvero.graph.CodePoint;
import com.alvero.graph.Database;
import com.alvero.graph.Metric;
import com.alvero.ui.MeasureKind;
import com.alvero.ak.alloc.CallTreePanel;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.Selections;
import com.alvero.util2.Checks;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class ThreadBackTracesView extends ViewProvider {
    @NotNull
    public static final String NO_METHOD_MESSAGE = "No method is selected in the upper table";

    @NotNull
    private final AppComponent2 project;
    @NotNull
    private final Database snapshot;
    @NotNull
    private final Metric[] measures;

    public ThreadBackTracesView(@NotNull AppComponent2 project, @NotNull Database snapshot, @NotNull Metric[] measures) {
        super("Back Traces");

        this.project = project;
        this.snapshot = snapshot;
        this.measures = measures;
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

        // The measure kind is fixed to CPU here, unlike BackTracesView, which takes it from its
        // constructor.
        CallTreePanel treePanel = BackTracesAction.buildDiffBackTraces(project, snapshot, measures, point, MeasureKind.CPU);
        //noinspection ConstantConditions
        return treePanel;
    }
}
