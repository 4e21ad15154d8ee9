/*
 * Builds a Swing panel that shows a TopCallsTree as a table-tree view. The constructor wires the
 * view to the application's registry, to a CallTreeNavigator whose path collection is delegated to
 * the TopCallsTree, and to the context item and popup actions. A subscription to the snapshot's
 * states reloads the rows on the EDT whenever a new state arrives and is disposed when the panel
 * is removed. The expand column is synced only once, during construction, through the shared
 * CallTreeModels helper.
 */
package com.alvero.ak.alloc;

import com.alvero.ui.ActionInfo;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.MeasureKind;
import com.alvero.ak.action.ActionGroup;
import com.alvero.export.ExportSection;
import com.alvero.ak.overview.ViewSource;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.di.AppComponent2;
import com.alvero.graph.CodePoint;
import com.alvero.graph.Database;
import com.alvero.graph.Metric;
import com.alvero.rx.Disposables;
import com.alvero.rx.EdtScheduler;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.util2.Checks;
import com.alvero.util2.ThreadAsserts;

import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HotSpotsModel extends JPanel implements ViewSource<Row> {

    @NotNull private final DataView<Row> tree;
    @NotNull private final TopCallsTree model;
    @NotNull private final Disposable subscription;

    public HotSpotsModel(@NotNull AppComponent2 model, @NotNull Database snapshot, MeasureKind isAllocationTree, @NotNull Metric[] specs,
                         @Nullable HeapMarker allocationMarker, @NotNull String treeId, @NotNull ExportSection rk, ActionGroup popupActions,
                         @NotNull ActionInfo eventInfo, @NotNull String viewName) {
        super(new BorderLayout());

        ThreadAsserts.assertOnEdtUnlessAllowed();

        Checks.checkNotNullElements(specs);

        // At least one metric is required; an empty array fails here.
        if (specs.length <= 0) Checks.fail();

        this.model = new TopCallsTree(model, snapshot, isAllocationTree, specs);
        tree = new ViewBuilder<Row>()
                .withSource(this.model)
                .withName(viewName)
                .withDisplayMode(rk)
                .withAutoHeight(false)
                .withAutoExpand()
                .withBinding(model.getRegistry(), treeId)
                .build();

        add(new TableScrollPane(tree), BorderLayout.CENTER);

        // The navigator is built only for its effect on the tree; its marker for a node comes from
        // the model's collectPath, which fills the out list.
        new CallTreeNavigator(tree, allocationMarker) {
            @Override
            protected PooledBitMarker createMarker(@NotNull AllocationEntry allocationNode, @NotNull ArrayList<CodePoint> out) {
                return HotSpotsModel.this.model.collectPath(allocationNode, out);
            }
        };

        ComponentContextFactory.putItem(tree, eventInfo);

        FileChooserHelper.setPopupActions(tree, popupActions);

        // Runs once here; the state updates below only reload rows and do not resync this column.
        syncSelection();

        // The stream stops on hide and is delivered on the EDT, so reloadItems runs on the Swing
        // thread.
        subscription = Disposables.unsubscribeOnHide(snapshot.getStates(), this).observeOn(EdtScheduler.getInstance()).subscribe(state -> {
            tree.reloadItems();
        });
    }

    @Override
    public void removeNotify() {
        Disposables.disposeQuietly(subscription);

        super.removeNotify();
    }

    @NotNull
    @Override
    public JComponent createView() {
        return this;
    }

    @NotNull
    @Override
    public DataView<Row> getBinding() {
        DataView<Row> tree = this.tree;
        return tree;
    }

    private void syncSelection() {
        CallTreeModels.applyExpandState(model.columns, this.tree, this.model.snapshot);
    }
}
