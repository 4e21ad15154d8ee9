/*
 * Builds a CPU flame graph view over a CallContext model. The constructor creates the model and
 * its columns, an adapter that filters to call frames and weights them by sample value, and a
 * SparkTreePanel with a renderer, tooltips, selection tracking, a popup menu and CSV copy.
 * Snapshots come in through subscribe, are delivered on the app scheduler, and onDataLoaded loads
 * each one into the model and refreshes it. The expand and undo actions reload the model's current
 * state through onDataLoaded after they change it. The subscription is disposed before a new one
 * replaces it and when the panel is removed from its parent.
 */
package com.alvero.ae.flamegraph;

import com.alvero.actions.MenuFactory;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.ThreadChecks;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.injection.ServiceComponent;
import com.alvero.rx.AppScheduler;
import com.alvero.rx.Disposables;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.ProfileSource;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.probe.db.TimeColumn;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ui.ActionResources;
import com.alvero.ui.CostCategory;
import com.alvero.ui.MessageItem;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.RowPanel;
import com.alvero.ui.TextStyle;
import com.alvero.ui.ValueBar;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.methodlist.CallContext;
import com.alvero.ae.methodlist.CallEntry;
import com.alvero.ae.methodlist.CallTreeRenderer;
import com.alvero.ae.methodlist.AbstractCallTreeView;
import com.alvero.ae.render.SparkRenderer;
import com.alvero.ae.render.ElementView;
import com.alvero.ae.render.SparkTreePanel;
import com.alvero.ae.render.FilteredSortedList;
import com.alvero.ae.render.SparkNode;
import com.alvero.ae.render.ComponentRenderer;
import com.alvero.ae.render.WeightComparator;
import com.alvero.ae.tree.CellRenderer;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public final class FlameGraphPanel
{
    @NotNull
    private final ServiceComponent context;

    @NotNull
    private final SparkTreePanel<CallEntry> flameTree;

    @NotNull
    private final CallContext model;

    /**
     * Null until subscribe is first called. It is held so it can be disposed both on resubscribe
     * and in removeNotify.
     */
    @Nullable
    private Disposable subscription;

    public FlameGraphPanel(@NotNull ServiceComponent context, @NotNull ProfileSource source)
    {
        this.context = context;

        // Used only by the adapter's weight function, which looks up a sample value by frame
        // index.
        TimeColumn timeColumn = new TimeColumn(source);

        // This model is shared by the renderer, the tooltips, the actions and the copy handler.
        // Its column set drives both setupRows and CsvCopySource's column lookup.
        model = new CallContext(context, source.getSource(), true, CallContext.createColumns(source, true, false),
            false, CostCategory.CPU);

        // The weight of a node is the sample value at its CallFrame index. The second lambda
        // accepts only nodes whose data is a CallFrame. The weight lambda throws
        // UnexpectedValueException for any other data.
        FilteredSortedList adapter = new FilteredSortedList<CallEntry>(model, node -> {
            if (node.data instanceof CallFrame) {
                return timeColumn.getSampleValue(((CallFrame) node.data).getIndex());
            } else {
                throw new UnexpectedValueException(node.data);
            }
        }, node -> node.data instanceof CallFrame);
        adapter.setComparator(new WeightComparator(adapter).reversed());

        flameTree = new SparkTreePanel<CallEntry>(adapter, context.getIcons()) {
            // Disposing here stops snapshot delivery once the panel leaves the component
            // hierarchy. The super call is still required so Swing's own removal steps run.
            @Override
            public void removeNotify()
            {
                Disposables.dispose(subscription);
                super.removeNotify();
            }
        };

        ElementView table = flameTree.getTable();
        table.setRenderer(new FlameGraphRenderer(model, context.getIcons()));
        // setupRows changes the model's column layouts in place: plain names and unfilled bars.
        // Anything else rendering with these same layouts sees those settings too.
        setupRows(table, model);
        initSelectionTracking();
        buildMenu(context);

        ActionContexts.attach(flameTree,
            new MessageItem(ActionResources.FLAME_GRAPH, "CPU flame graph"));
        table.setPalette(new Palette("CPU flame graph"));

        // Copy reads the selection through the same method the expand action uses.
        table.setTransferHandler(new CsvCopySource(model, this::findSelectedNode));
        ActionDispatcher.install(flameTree);
    }

    public void subscribe(@NotNull Observable<ProfilingSession> snapshotObservable)
    {
        // The previous subscription is dropped first, so only the latest observable feeds the
        // model.
        Disposables.dispose(subscription);
        // observeOn moves delivery onto AppScheduler. onDataLoaded asserts it is on the event
        // thread, so delivery must happen there.
        subscription = snapshotObservable.observeOn(AppScheduler.getInstance())
            .subscribe(this::onDataLoaded);
    }

    @Guarded
    public void onDataLoaded(@NotNull ProfilingSession snapshot)
    {
        // setSnapshot and refresh replace the model's rows, so this runs on the Swing event thread; the
        // menu actions call it with the current snapshot to re-apply their changes.
        ThreadChecks.assertOnEventThread();

        model.setSnapshot(snapshot);
        model.refresh();
    }

    /**
     * Prepares each column's layout for compact flame-graph cells and installs a tooltip that
     * lists every column. The name column hides its icon, package, signature and location and uses
     * plain style, with no label. Bar columns are drawn unfilled. Every other column is labelled
     * "name: ".
     */
    public static void setupRows(@NotNull ElementView<CallEntry> table, @NotNull CallContext model)
    {
        // Both lists are indexed by column position and captured by the tooltip lambda. The column
        // set is therefore fixed when this runs; columns added later never appear in tooltips.
        List<String> namePrefixes = new ArrayList<>();
        List<SparkRenderer> cellRenderers = new ArrayList<>();
        ColumnSet columns = model.getColumns();
        int columnCount = columns.size();
        for (int i = 0; i < columnCount; i++) {
            TreeColumn column = columns.get(i);
            CellRenderer layout = column.getLayout();
            String namePrefix;
            if (layout instanceof CallTreeRenderer) {
                CallTreeRenderer text = (CallTreeRenderer) layout;
                text.setShowIcon(false);
                text.setShowPackage(false);
                text.setShowSignature(false);
                text.setShowLocation(false);
                text.setStyle(TextStyle.PLAIN);
                namePrefix = "";
            } else if (layout instanceof ValueBar) {
                ValueBar bar = (ValueBar) layout;
                namePrefix = column.name + ": ";
                bar.setBarFilled(false);
            } else {
                namePrefix = column.name + ": ";
            }
            namePrefixes.add(namePrefix);
            cellRenderers.add(new ComponentRenderer(layout));
        }
        // One RowPanel is reused and cleared on each tooltip request, so a returned panel only
        // holds the most recent tooltip.
        RowPanel panel = new RowPanel();
        table.setTooltipProvider(ctx -> {
            panel.clearAll();
            for (int i = 0; i < columnCount; i++) {
                String namePrefix = namePrefixes.get(i);
                JComponent renderer = cellRenderers.get(i).render(ctx);
                // For example, a column named Time adds a "Time: " line above its rendered cell,
                // while the name column's cell appears with no label line.
                if (!namePrefix.isEmpty()) {
                    panel.addTextLines(namePrefix);
                }
                panel.addComponentAndBreak(renderer);
            }
            panel.setFont(ThemeColors.curveConfigPalette.font);
            return panel;
        });
    }

    private void initSelectionTracking()
    {
        // The instance is not stored; it is created only for what its constructor does with
        // flameTree. Its selection maps a row to the anchor entry, whereas findSelectedNode uses
        // getEntry.
        new AbstractCallTreeView<SparkTreePanel<CallEntry>>(flameTree)
        {
            @Nullable
            @Override
            protected CallEntry getSelectedEntry()
            {
                SparkNode selected = view.getTable().getSelectedRow();
                return selected == null ? null : (CallEntry) selected.getAnchorEntry();
            }
        };
    }

    private void buildMenu(@NotNull ServiceComponent context)
    {
        // The menu order is: zoom in and out, a separator, expand and undo, then the File and
        // Tools sections.
        ActionGroup group = new ActionGroup();

        group.add(flameTree.getZoomInAction());
        group.add(flameTree.getZoomOutAction());
        group.addSeparator();
        // Both edit actions re-run onDataLoaded with the data source's current state, so the rows
        // are rebuilt after each change.
        group.add(new ExpandFilteredAction(this.context.getIcons(), model, this::findSelectedNode,
            () -> onDataLoaded(model.getDataSource().getState())));
        group.add(UndoExpandAction.createUndoAction(flameTree.getTable(), model,
            () -> onDataLoaded(model.getDataSource().getState())));
        group.addNamedSeparator("File");
        group.add(MenuFactory.buildFileItems(context));
        group.addNamedSeparator("Tools");
        group.add(MenuFactory.buildToolsItem(context));

        PopupMenus.install(flameTree.getTable(), group);
    }

    @NotNull
    public JComponent getComponent()
    {
        return flameTree;
    }

    /**
     * Returns null when no row is selected. The copy handler and the expand action both use it.
     */
    @Nullable
    private CallEntry findSelectedNode()
    {
        SparkNode row = flameTree.getTable().getSelectedRow();
        return row == null ? null : (CallEntry) row.getEntry();
    }
}
