/*
 * Shows the frozen threads of the latest profiling session as a tree table, each thread row
 * followed by its stack, with a frozen-time column sorted longest first. The table is rebuilt
 * whenever a session arrives on the dumps stream, the ignore list changes, or either toggle flips.
 * Each rebuild runs a new FrozenThreadFinder with the show-ignored preference. Each thread row
 * carries a button that either records its stack as an ignore rule or removes the rule it matched.
 * Those edits reach the table again through the ignore list's change stream.
 */
package com.alvero.ae.glob;

import com.alvero.InstantUtils;
import com.alvero.ui.ActionResources;
import com.alvero.ui.CheckBoxBinder;
import com.alvero.ui.ClickableHoverPanel;
import com.alvero.ui.MessageItem;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ToolButton;
import com.alvero.ae.action.ToolStrip;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContexts;
import com.alvero.grid.AsyncTreeTable;
import com.alvero.grid.ElementCell;
import com.alvero.grid.ElementRenderer;
import com.alvero.grid.LayoutOptions;
import com.alvero.grid.RowHeader;
import com.alvero.grid.RowListView;
import com.alvero.grid.SortComparator;
import com.alvero.ae.threaddump.StackFrame;
import com.alvero.ae.threaddump.ThreadItem;
import com.alvero.ae.threaddump.ThreadNodeMapper;
import com.alvero.ae.threaddump.ThreadStackBuilder;
import com.alvero.ae.threaddump.ThreadTreeModel;
import com.alvero.ae.threaddump.ThreadViews;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ui.chart.format.DurationFormat;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.injection.ServiceComponent;
import com.alvero.registry.BooleanPreference;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.actions.BooleanToggleAction;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

public final class FrozenThreadsPanel extends ThreadTreeModel {
    @NotNull
    private final CompositeDisposable subscriptions;
    /**
     * Preference stored in the registry, off by default, deciding whether threads matching an
     * ignore rule are listed.
     */
    @NotNull
    private final BooleanPreference showIgnored;
    /**
     * Latest session passed to update. It stays null until one arrives, which makes refresh do
     * nothing.
     */
    @Nullable
    private ProfilingSession dump;
    @NotNull
    private final ServiceComponent services;

    public FrozenThreadsPanel(
            @NotNull ServiceComponent services,
            @NotNull Observable<ProfilingSession> dumps
    ) {
        super(services);
        this.services = services;
        this.subscriptions = new CompositeDisposable();
        this.showIgnored = new BooleanPreference(
                services.getRegistry(),
                "frozen-threads.show-ignored",
                false
        );
        ActionContexts.addItem(this, new MessageItem(
                ActionResources.frozenThreads,
                "Frozen threads"
        ));
        // Both subscriptions are held in subscriptions, so removeNotify disposes them together.
        subscriptions.add(ObservableUtils.bindObservable(dumps, this).subscribe(this::update));
        subscriptions.add(ObservableUtils.bindObservable(services.getFrozenThreadIgnoreList().getChanges(), this)
                .subscribe(unused -> refresh()));
        BooleanToggleAction action = createShowAllAction();
        addLeftAction(action);
        // The toggle action's selection is bound to the preference. Both toggles only trigger a
        // rebuild, and buildRows reads the preference and isFilterEnabled again.
        CheckBoxBinder.bindCheckBox(action.getSelected(), showIgnored, unused -> refresh());
        addToggle("frozen-threads.apply-filters", unused -> refresh());
        // Leftmost column, holding the hide or show button drawn by RowRenderer.
        RowListView userCodeFrames = RowListView.<StackFrame>create()
                .setSelectionModel(RowHeader.create(""))
                .setSizeStrategy(LayoutOptions.create().setShowFooter(false))
                .setCellFactory(RowRenderer::new);
        // Sorts by FrozenThreadRow.getTimeNs in descending order, so the longest-frozen threads
        // come first. Stack frame rows render a blank cell here.
        RowListView timeColumn = RowListView.<StackFrame>create()
                .setSelectionModel(RowHeader
                        .create("Frozen time")
                        .withTooltip("Time since the last stack change")
                )
                .setCellFactory(ColumnRenderer::new)
                .setSelected(SortComparator.sortedBy(
                        FrozenThreadRow.class,
                        FrozenThreadRow::getTimeNs,
                        SortOrder.DESC
                ));
        model
                .addColumn(userCodeFrames)
                .addColumn(ThreadViews.threadTable(services))
                .addColumn(timeColumn);
        model.setSortColumn(timeColumn);
        buildLayout();
    }

    @Override
    public void removeNotify() {
        // Stops rebuilds on new sessions or ignore list changes once the panel leaves the
        // component tree.
        ObservableUtils.disposeQuietly(subscriptions);
        super.removeNotify();
    }

    private void refresh() {
        if (dump != null) {
            update(dump);
        }
    }

    /**
     * Replaces the table source with one whose rows come from buildRows on this session. The rows
     * are produced by the supplier, not by this call.
     */
    private void update(@NotNull ProfilingSession dump) {
        this.dump = dump;
        model.setSource(
                AsyncTreeTable.create()
                        .setChildrenFunction((Function) (Function<StackFrame, List>) StackFrame::getChildren)
                        .setKeyExtractor(ThreadNodeMapper.MAPPER)
                        .setRowSupplier(() -> buildRows(dump))
        );
    }

    @NotNull
    private BooleanToggleAction createShowAllAction() {
        BooleanToggleAction result = new BooleanToggleAction();
        result.setName("Show all frozen threads");
        result.setSmallIcon(services.getIcons().showAllIcon);
        return result;
    }

    /**
     * Each frozen thread becomes a FrozenThreadRow node whose children are its stack trace. The
     * trace starts at the event start of the sample's frame, the same id the finder passed to the
     * ignore list.
     */
    @NotNull
    private List<StackFrame> buildRows(@NotNull ProfilingSession dump) {
        List<? extends ThreadSample> stats = new FrozenThreadFinder(services, dump, showIgnored.getValue())
                .findFrozenThreads();
        ThreadStackBuilder stackBuilder = ThreadStackBuilder.of(dump).setIncludeInternal(isFilterEnabled());
        for (ThreadSample stat : stats) {
            FrozenThreadRow row = new FrozenThreadRow(stat, dump);
            int call = dump.getEventStart(stat.getFrame());
            List<StackFrame> node = stackBuilder.buildStackTrace(stat.getThread(), call, null);
            stackBuilder.addNode(row)
                    .addChildren(node);
        }
        return stackBuilder.getFilteredNodes();
    }

    /**
     * Tree row for one frozen thread. It keeps the sample and session so the hide action can
     * record the stack later.
     */
    private static class FrozenThreadRow extends ThreadItem {
        @NotNull
        private final ThreadSample frozenThread;
        @NotNull
        private final ProfilingSession dump;

        public FrozenThreadRow(
                @NotNull ThreadSample frozenThread,
                @NotNull ProfilingSession dump
        ) {
            super(frozenThread.getThread());
            this.frozenThread = frozenThread;
            this.dump = dump;
        }

        /**
         * Treats the sample's timestamp as milliseconds and converts it to nanoseconds, the unit
         * used by the sort and by formatNanos.
         */
        public long getTimeNs() {
            return InstantUtils.millisToNanos(frozenThread.getTimestamp());
        }
    }

    /**
     * One ToolStrip is reused for every cell, so it is emptied first. Stack frame rows get an
     * empty strip, and only thread rows get a button.
     */
    private class RowRenderer implements ElementRenderer<StackFrame> {
        @NotNull
        protected final ToolStrip panel = new ToolStrip(new ActionGroup(), SwingConstants.HORIZONTAL);

        @Override
        @NotNull
        public JComponent render(@NotNull ElementCell<StackFrame> ctx) {
            panel.removeAll();
            if (ctx.getValue() instanceof FrozenThreadRow row) {
                GlobMatcher signature = row.frozenThread.stack;
                // A sample carrying a GlobMatcher in stack gets a button that removes that rule.
                // One without gets a button that records a new rule from its stack.
                AppAction action = signature == null
                        ? new HideSimilarAction(row)
                        : new ShowSimilarAction(signature);
                panel.add(new ToolButton(action));
            }
            return panel;
        }
    }

    /**
     * Reuses one panel, so resetting it on every render and on disarm keeps a previous row's text
     * off frame rows. Durations are shown with at most two units.
     */
    private static class ColumnRenderer implements ElementRenderer<StackFrame> {
        @NotNull
        protected final ClickableHoverPanel view;
        @NotNull
        private final DurationFormat timeFormatter;

        public ColumnRenderer() {
            this.view = new ClickableHoverPanel();
            this.timeFormatter = new DurationFormat().withMaxUnits(2);
        }

        @Override
        public final void onDisarm() {
            view.reset();
        }

        @Override
        @NotNull
        public final JComponent render(@NotNull ElementCell<StackFrame> ctx) {
            view.reset();
            if (ctx.getValue() instanceof FrozenThreadRow row) {
                view.setText(timeFormatter.formatNanos(row.getTimeNs()));
            }
            return view;
        }
    }

    /**
     * Records the row's stack as a new ignore rule through CompletableFuture.runAsync, off the
     * calling thread, and sends failures to the shared uncaught handler. The ignore list's change
     * signal then makes the panel rebuild.
     */
    private class HideSimilarAction extends AppAction {
        @NotNull
        private final FrozenThreadRow frozenThread;

        public HideSimilarAction(@NotNull FrozenThreadRow frozenThread) {
            setName("Hide threads with similar stacks");
            setSmallIcon(services.getIcons().hideIcon);
            this.frozenThread = frozenThread;
        }

        @Override
        public void perform(@NotNull ActionContext ctx) {
            CompletableFuture.runAsync(() -> {
                FrozenThreadIgnoreList profiler = services.getFrozenThreadIgnoreList();
                profiler.recordStack(frozenThread.dump, frozenThread.frozenThread.getFrame());
            }).exceptionally(SwingUtils2.getUncaughtHandler());
        }
    }

    /**
     * Removes the matched rule in the same way. If the rule is already gone, nothing is emitted
     * and the table is not rebuilt.
     */
    private class ShowSimilarAction extends AppAction {
        @NotNull
        private final GlobMatcher signature;

        public ShowSimilarAction(@NotNull GlobMatcher signature) {
            setName("Show threads with similar stacks");
            setSmallIcon(services.getIcons().showIcon);
            this.signature = signature;
        }

        @Override
        public void perform(@NotNull ActionContext ctx) {
            CompletableFuture.runAsync(() -> {
                FrozenThreadIgnoreList profiler = services.getFrozenThreadIgnoreList();
                profiler.removeStack(signature);
            }).exceptionally(SwingUtils2.getUncaughtHandler());
        }
    }
}
