/*
 * Shows, for monitors that threads waited on, which other threads owned them, with average block
 * time, total block time and block count per owner. refresh computes an OwnerThreadsModel on the
 * common fork-join pool by folding the profile's monitors into one row per owner thread id. It
 * then hands the model to showResult on the event thread, which installs it and gives the grand
 * totals to the count and time bars. Refreshes come from the hosting tab with a binding and class
 * filter, or from a subscribed snapshot stream with no class filter. removeNotify ends that
 * subscription.
 */
package com.alvero.monitors;

import app.hash.IntObjectMap;

import com.alvero.InstantUtils;
import com.alvero.actions.MenuFactory;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.snapshot.ThreadTable;
import com.alvero.marker.PooledMarker;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Anchor;
import com.alvero.ui.Binding;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.ElementInfo;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MessageItem;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.ValueBar;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.support.EventDispatch;
import com.alvero.support.MutableLong;
import com.alvero.ag.log.Logger2;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.GridBagLayout;
import java.util.Comparator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;

import javax.swing.JComponent;
import javax.swing.JPanel;

final class OwnerThreadsPanel extends JPanel implements TreeDataSource<OwnerThreadsPanel.OwnerThreadRow> {
    @NotNull private final ServiceComponent services;
    @NotNull private final ActionGroup<OwnerThreadRow> table;
    /**
     * Kept as fields because showResult must update their totals after each computation.
     */
    @NotNull private final BlockCountRenderer blockCountRenderer = new BlockCountRenderer();
    @NotNull private final BlockTimeRenderer blockTimeRenderer = new BlockTimeRenderer();
    @Nullable2 private Disposable subscription;

    public OwnerThreadsPanel(@NotNull ServiceComponent component) {
        super(new GridBagLayout());
        ActionContexts.addItem(this, new MessageItem(ActionResources.JavaProfilerTopics.monitorOwnerThread, "Owner thread"));
        services = component;
        TreeTableBuilder<OwnerThreadRow> builder = new TreeTableBuilder<>();
        builder.addColumn(TreeColumn.ascending("Monitor owner thread")
                .setComparator(Comparator.comparing((OwnerThreadRow row) -> row.owner))
                .setLayout(new OwnerThreadLinkRenderer())
                .setMinWidth(1));
        // Sorts by averageBlockTime, which divides time by count on every comparison instead of
        // reading a stored value.
        builder.addColumn(TreeColumn.<OwnerThreadRow>descending("Avg. block time (ms)")
                .setComparator(Comparator.comparing(OwnerThreadRow::averageBlockTime))
                .setLayout(new AverageBlockTimeRenderer())
                .setHeader("Avg. monitor block time")
                .setActive(true));
        builder.addColumn(TreeColumn.<OwnerThreadRow>descending("Block time (ms)")
                .setComparator(Comparator.comparing((OwnerThreadRow row) -> row.blockTime))
                .setLayout(blockTimeRenderer)
                .setHeader("Monitor block time"));
        builder.addColumn(TreeColumn.<OwnerThreadRow>descending("Block count")
                .setComparator(Comparator.comparing((OwnerThreadRow row) -> row.blockCount))
                .setLayout(blockCountRenderer)
                .setHeader("Monitor block count"));
        // Starts empty; rows appear only once the first computation is shown.
        table = builder.setElements(OwnerThreadRow.EMPTY)
                .setName("No matching monitor owner threads")
                .setStyleName("Monitor owner threads")
                .setSelectable(false)
                .setBundle(component.getRegistry(), "monitors-owner-threads")
                .build();
        add(new TableScrollPane(table),
                new GridConstraints(0, 0, 1, 1, 1.0d, 1.0d, Anchor.CENTER, Fill.BOTH));
        PopupMenus.attach(table, MenuFactory.buildFileToolsMenu(services));
        // Exposes the selected row's owner thread as the context reference, or null when no row is
        // selected.
        ActionContexts.put(this, MenuKeys.reference, () -> {
            OwnerThreadRow selectedObjectValue = table.getSelectedValue();
            return selectedObjectValue != null ? selectedObjectValue.owner : null;
        });
    }

    @Override
    public void removeNotify() {
        // Ends the snapshot subscription when the panel leaves the component tree, so later
        // snapshots no longer refresh it.
        ObservableUtils.disposeQuietly(subscription);
        super.removeNotify();
    }

    @Guarded
    private void showResult(@NotNull OwnerThreadsModel model) {
        // Touches the table and renderers, so it must run on the event thread; refresh schedules
        // it there.
        Preconditions2.assertOnEventThread();
        table.setDataModel(model);
        blockCountRenderer.setTotalBlockCount(model.totalBlockCount);
        blockTimeRenderer.setTotalBlockTime(model.totalBlockTime);
    }

    public void refresh(@NotNull Binding binding, @Nullable2 ClassName selectedClass) {
        // The scan runs on the common pool and its result is delivered through
        // EventDispatch.runLater. A failure in either stage goes to the handler from
        // SwingUtils2.getUncaughtHandler.
        CompletableFuture.supplyAsync(() ->
                        computeResult(binding, selectedClass), ForkJoinPool.commonPool()).
                thenAcceptAsync(this::showResult, EventDispatch::runLater)
                .exceptionally(SwingUtils2.getUncaughtHandler());
    }

    @NotNull
    public OwnerThreadsPanel bindSource(@NotNull Database database) {
        // Registers the database state under the snapshot key before subscribing, so context
        // actions can read it.
        ActionContexts.put(this, MenuKeys.snapshot, database::getState);
        OwnerThreadsPanel panel = subscribeTo(ObservableUtils.bindSource(database, this));
        if (panel == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return panel;
    }

    @NotNull
    public OwnerThreadsPanel bindTo(@NotNull Database database) {
        return bindSource(database);
    }

    @NotNull
    public OwnerThreadsPanel subscribeTo(@NotNull Observable<ProfilingSession> source) {
        // One subscription per panel: a second call throws and leaves the first in place.
        if (subscription != null) {
            throw new IllegalStateException("Already subscribed");
        }
        // Each emitted snapshot triggers a refresh with a binding built from that snapshot alone
        // and no class filter.
        subscription = source.subscribe(snapshot -> refresh(new Binding(snapshot), null));
        if (this == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return this;
    }

    @Override
    @NotNull
    public JComponent getComponent() {
        if (this == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return this;
    }

    @Override
    @NotNull
    public ActionGroup<OwnerThreadRow> getTreeModel() {
        ActionGroup<OwnerThreadRow> actionGroup = table;
        if (actionGroup == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return actionGroup;
    }

    @NotNull
    private OwnerThreadsModel computeResult(@NotNull Binding binding, @Nullable2 ClassName selectedClass) {
        // Runs on a pool thread. It reads the binding's thread and marker filters once, then scans
        // every monitor.
        ProfilingSession session = binding.getModel();
        ThreadInfo selectedThread = binding.getElement();
        PooledMarker marker = binding.getMark();
        ProfileData context = session.getContext();
        ThreadTable frames = context.getThreadTable();
        int allMethods = context.getMethodCount();
        IntObjectMap<OwnerThreadRow> rows = new IntObjectMap<>();
        MutableLong totalCount = new MutableLong();
        MutableLong totalTime = new MutableLong();
        context.getMonitors().forEachEntry((monitorId, monitor) -> {
            int frame = monitor.waiterFrame;
            long time = monitor.timeNs;
            long count = monitor.count;
            // a thread waiting on a monitor it owns itself has no separate owner thread
            if (monitor.ownerThread == monitor.waiterThread) {
                return;
            }
            // Dropping zero counts means every row created below has a nonzero blockCount for
            // averageBlockTime.
            if (count == 0) {
                return;
            }
            if (frame == 0) {
                return;
            }
            // Frames beyond the method table are logged and skipped; frame 0 is skipped without a
            // log.
            if (frame >= allMethods) {
                Logger2.warn("monitors: frame " + frame + " of " + allMethods);
                return;
            }
            if (marker != null && !marker.isMarked(frame)) {
                return;
            }
            // With a thread selected, only monitors that thread waited on are counted, grouped by
            // whichever thread owned them.
            if (selectedThread != null && selectedThread.id != monitor.waiterThread) {
                return;
            }
            // A null class filter keeps every class; otherwise the monitor's class must equal the
            // filter.
            if (selectedClass == null || selectedClass.equals(monitor.monitorClass)) {
                // Rows are keyed by owner thread id. The first hit looks up the ThreadInfo in the
                // thread table, and later hits add to the same row. For example, two monitors
                // owned by thread 7 with counts 1 and 4 give one row with blockCount 5.
                OwnerThreadRow row = rows.get(monitor.ownerThread);
                if (row == null) {
                    row = new OwnerThreadRow(frames.get(monitor.ownerThread));
                    rows.put(monitor.ownerThread, row);
                }
                row.blockCount += count;
                row.blockTime += time;
                // Totals include only monitors that passed every filter, so each bar measures a
                // row against the rows shown.
                totalCount.addValue(count);
                totalTime.addValue(time);
            }
        });
        // Rows come out in whatever order the map's toArray yields; the column comparators do the
        // sorting.
        return new OwnerThreadsModel(rows.toArray(new OwnerThreadRow[rows.size()]), totalCount.getValue(), totalTime.getValue());
    }

    /**
     * The result of one computation: the row array, plus the totals showResult passes to the bars.
     */
    private static final class OwnerThreadsModel extends ElementTreeModel2 {
        @NotNull private final OwnerThreadRow[] rows;
        private final long totalBlockCount;
        private final long totalBlockTime;

        public OwnerThreadsModel(@NotNull OwnerThreadRow[] rows, long totalBlockCount, long blockTime) {
            super(OwnerThreadRow.EMPTY);
            this.rows = rows;
            this.totalBlockCount = totalBlockCount;
            this.totalBlockTime = blockTime;
        }

        @NotNull
        protected OwnerThreadRow[] getRows() {
            OwnerThreadRow[] ownerThreadRowArr = rows;
            if (ownerThreadRowArr == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return ownerThreadRowArr;
        }

        /**
         * wrapElement returns this for each row, so the model's wrapped element is the owner
         * thread rather than the row.
         */
        @NotNull
        public Object ownerOf(@NotNull OwnerThreadRow self) {
            ThreadInfo threadInfo = self.owner;
            if (threadInfo == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return threadInfo;
        }

        @Override
        @NotNull
        protected Object[] newElementArray() {
            // Returns the stored array itself, so the model's elements are the same row objects
            // the renderers read.
            OwnerThreadRow[] rows2 = getRows();
            if (rows2 == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return rows2;
        }

        @Override
        @NotNull
        public Object wrapElement(@NotNull Object element) {
            Object ownerOf = ownerOf((OwnerThreadRow) element);
            if (ownerOf == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return ownerOf;
        }
    }

    static class OwnerThreadRow {
        /**
         * Shared zero-length array, used as the initial and placeholder element list.
         */
        public static final OwnerThreadRow[] EMPTY = new OwnerThreadRow[0];
        @NotNull final ThreadInfo owner;
        /**
         * Both fields start at zero and are only added to during computeResult, before the model
         * is handed to the event thread.
         */
        long blockTime;
        long blockCount;

        private OwnerThreadRow(@NotNull ThreadInfo owner) {
            this.owner = owner;
        }

        public long averageBlockTime() {
            // Integer division in the unit of blockTime: 7,000,000 over 2 gives 3,500,000.
            // blockCount is never zero, because rows are only built for monitors with nonzero
            // counts.
            return this.blockTime / this.blockCount;
        }
    }

    private final class OwnerThreadLinkRenderer extends ElementBuilder<OwnerThreadRow> {
        /**
         * The enclosing panel, whose services supply the context ElementInfo needs to describe the
         * owner thread.
         */
        final OwnerThreadsPanel panel = OwnerThreadsPanel.this;

        private OwnerThreadLinkRenderer() {
        }

        @Override
        protected void configure(@NotNull ActionContext<? extends OwnerThreadRow> row) {
            OwnerThreadRow ownerThreadRow = row.value;
            ElementInfo.describe(ownerThreadRow.owner, this, this.panel.services.getContext());
        }
    }

    private static final class BlockTimeRenderer extends ValueBar<OwnerThreadRow> {
        private long totalBlockTime;

        private BlockTimeRenderer() {
        }

        public void setTotalBlockTime(long totalTime) {
            // Converted to milliseconds once here, so renderRow sets value and total in the same
            // unit.
            this.totalBlockTime = InstantUtils.nanosToMillis(totalTime);
        }

        @Override
        protected void renderRow(@NotNull OwnerThreadRow row) {
            setValue(InstantUtils.nanosToMillis(row.blockTime));
            setTotal(totalBlockTime);
        }
    }

    private static final class BlockCountRenderer extends ValueBar<OwnerThreadRow> {
        private long totalBlockCount;

        private BlockCountRenderer() {
        }

        public void setTotalBlockCount(long totalBlockCount) {
            // Count totals need no unit conversion, unlike block time.
            this.totalBlockCount = totalBlockCount;
        }

        @Override
        protected void renderRow(@NotNull OwnerThreadRow row) {
            setValue(row.blockCount);
            setTotal(this.totalBlockCount);
        }
    }

    private static final class AverageBlockTimeRenderer extends ValueBar<OwnerThreadRow> {
        private AverageBlockTimeRenderer() {
        }

        @Override
        protected void renderRow(@NotNull OwnerThreadRow row) {
            // Shows the per-owner average in milliseconds and sets no total.
            setValue(InstantUtils.nanosToMillis(row.averageBlockTime()));
        }
    }
}
