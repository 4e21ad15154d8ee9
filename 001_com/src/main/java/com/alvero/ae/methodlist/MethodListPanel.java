/*
 * Shows the method list in a tree table inside a scroll pane and keeps it current. A subscription
 * on the database reloads the table each time the database emits, with the reload observed on the
 * UI scheduler. The subscription is disposed when the panel leaves the component hierarchy.
 */
package com.alvero.ae.methodlist;

import static com.alvero.annotations.Preconditions2.assertOnEventThread;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.injection.ServiceComponent;
import com.alvero.rx.RxUtils;
import com.alvero.rx.UiScheduler;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.MethodInfo;
import com.alvero.ui.Anchor;
import com.alvero.ui.CostCategory;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.TracingMode;
import com.alvero.ui.TreeExpansion;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.treetable.Palette;

import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class MethodListPanel extends JPanel implements TreeDataSource<MethodInfo> {
    @NotNull
    private final com.alvero.ae.tree.ActionGroup<MethodInfo> table;
    @NotNull
    private final Disposable subscription;

    @Guarded
    public MethodListPanel(@NotNull ServiceComponent services, @NotNull Database database, @NotNull String title, @NotNull Palette style, @NotNull ActionGroup actions, @NotNull String tabId, @NotNull CostCategory category, @Nullable CallDelta delta) {
        // The constructor must run on the event thread.
        assertOnEventThread();
        super(new GridBagLayout());
        // The tracing mode is derived from the cost category, and a null delta yields the plain
        // invocation count columns.
        MethodListModel model = new MethodListModel(services, database, TracingMode.fromType(category), delta);
        // Rows are not selectable and expand-all is enabled; the title is resolved through the
        // service registry's bundle.
        this.table = (new TreeTableBuilder<MethodInfo>()).from(model).setName(tabId).setStyle(style).setSelectable(false).enableExpandAll().setBundle(services.getRegistry(), title).build();
        // One grid cell with full weight in both directions, so the scroll pane fills the whole
        // panel.
        this.add(new TableScrollPane(this.table), new GridConstraints(0, 0, 1, 1, 1.0D, 1.0D, Anchor.CENTER, Fill.BOTH));
        TreeExpansion.install(this.table, actions);
        new TableListener(this.table);
        // Emissions may arrive on any thread; observeOn moves the refresh onto the UI scheduler
        // before the table is touched.
        this.subscription = RxUtils.bindSource(database, this).observeOn(UiScheduler.getInstance()).subscribe((x) -> {
            this.refresh();
        });
    }

    @Override
    public void removeNotify() {
        // Disposed before super.removeNotify so no further reloads reach a panel being removed;
        // the subscription is made only in the constructor.
        RxUtils.disposeQuietly(this.subscription);
        super.removeNotify();
    }

    private void refresh() {
        this.table.ensureLoaded();
    }

    @Override
    @NotNull
    public JComponent getView() {
        return this;
    }

    @Override
    @NotNull
    public com.alvero.ae.tree.ActionGroup<MethodInfo> getTable() {
        return this.table;
    }
}
