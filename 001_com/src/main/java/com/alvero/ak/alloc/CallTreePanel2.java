/*
 * Builds the Swing panel showing the merged call tree for a set of root methods, with one column
 * per metric. A CallTreeModel supplies the rows, and a view built on it sits in a scroll pane in
 * the centre. A navigator subclass links row selection to heap marking through the model's pathTo.
 * The context item and the popup expand actions are attached to the same view.
 */
package com.alvero.ak.alloc;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ak.table.DataView;
import com.alvero.ae.tree.RowFilterOptions;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.export.ExportSection;
import com.alvero.ak.action.ActionGroup;
import com.alvero.util2.Checks;
import com.alvero.util2.ThreadAsserts;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.Method;
import com.alvero.graph.Metric;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.core.snapshot.PooledBitMarker;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Panel with the merged call tree of the given root methods.
 * The given metrics become its columns.
 */
public final class CallTreePanel2 extends JPanel {

    public CallTreePanel2(
            @NotNull AppComponent2 appComponent, @NotNull Database callTree, @NotNull Method[] rootMethods,
            @NotNull Metric[] metrics, @NotNull String title, @NotNull ExportSection section, ActionGroup actions,
            @NotNull ActionInfo actionInfo, @Nullable HeapMarker mem, @Nullable PooledBitMarker selectionMask,
            @NotNull MeasureKind measureKind
    ) {
        super(new BorderLayout());
        UsageStatistics.recordEvent(this);

        // Swing components are created here, so the constructor must run on the event dispatch
        // thread unless ThreadAsserts allows otherwise.
        ThreadAsserts.assertOnEdtUnlessAllowed();
        Checks.checkNoNullElements(rootMethods);
        Checks.checkNoNullElements(metrics);

        // The model builds its CallGraphIndex in its constructor, so root totals for all root
        // methods are computed before the view exists.
        CallTreeModel model = new CallTreeModel(appComponent, callTree, rootMethods, metrics, selectionMask, measureKind);
        DataView view = new ViewBuilder<>()
                .withSource(model)
                .withDisplayMode(section)
                .withAutoExpand()
                .withBinding(appComponent.getRegistry(), title)
                .build();
        view.addKeyAction(RowFilterOptions.EXISTING_NARROW);
        this.add(new TableScrollPane(view), "Center");
        // Not stored in a field. createMarker delegates to the model, so the heap path follows the
        // same tree the view displays.
        new CallTreeNavigator(view, mem) {
            @Override
            protected PooledBitMarker createMarker(@NotNull AllocationEntry row, @NotNull ArrayList<Method> dest) {
                return model.pathTo(row, dest);
            }
        };
        ComponentContextFactory.putItem(view, actionInfo);
        // Adds an expand action for the selected node to the given actions and sets the result as
        // the view's popup actions.
        FileChooserHelper.setPopupActions(view, ExpandNodeAction.addActions(actions, ExpandNodeAction.ExpandOption.EXPAND_SELECTED));
    }
}
