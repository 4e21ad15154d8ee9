/*
 * Shows per-class instance counts and shallow sizes from a profiling session. When an agent
 * session is present, it also lets the user request fresh statistics and mark a baseline to
 * compare against. The ClassTablePanel calls computeStatistics off the event thread for each
 * session. That method rebuilds the rows, carries each class's marked baseline over from the
 * entries map, and returns a ClassQuery whose totals reach updateTotals on the event thread.
 * markCurrentValues writes the baseline into the shared entries and sets marked, which the two
 * delta columns check before showing a value.
 */
package com.alvero.ae.statistics;

import app.hash.IntObjectMap;

import com.alvero.actions.MenuFactory;
import com.alvero.ae.ae.comparison.CountColumn;
import com.alvero.ae.ae.comparison.ShallowSizeColumn;
import com.alvero.ae.ae.comparison.ShallowSizeComparator;
import com.alvero.ae.inspect.ObjectRow;
import com.alvero.ae.inspect.RowComparator;
import com.alvero.ae.ae.comparison.SizeComparator;
import com.alvero.ui.Fill;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.ElementFilter;
import com.alvero.ui.Saver;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.ActionResources;
import com.alvero.ui.MessageItem;
import com.alvero.ui.SimpleRenderer;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Anchor;
import com.alvero.ui.context.ActionContexts;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.ui.capture.AgentCommandRunner;
import com.alvero.util2.ByteCounter;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.allocation.ClassName;
import com.alvero.selection.ClassQuery;
import com.alvero.selection.ClassTablePanel;
import com.alvero.agent.session.AgentSession;
import com.alvero.ae.aq.c.updater.DbUpdater;
import com.alvero.annotations.Asserted;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;

import io.reactivex.rxjava3.core.Observable;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ClassStatisticsPanel extends JPanel {
    @NotNull
    public static final MessageItem groupByClass = new MessageItem(ActionResources.groupObjectsByClass, "Group objects by class");

    /**
     * Holds the rows from the latest computeStatistics, keyed by tree table index. They are kept
     * across refreshes so the next rebuild can copy each class's marked baseline.
     * markCurrentValues locks this map while reading it.
     */
    @NotNull
    private final IntObjectMap<ClassStatisticsEntry> entries;
    @NotNull
    private final ActionGroup<ObjectRow> tableModel;

    /**
     * Stays false until the user first marks values, and nothing in this class sets it back to
     * false. While it is false, the delta columns set no value.
     */
    private boolean marked;
    @NotNull
    private final CountColumn objectCount;
    @NotNull
    private final ShallowSizeColumn shallowSize;

    /**
     * updater may be null only when agent is null. With an agent it is required, because the
     * gather button asks it for an update right after the agent command.
     */
    public ClassStatisticsPanel(@NotNull ServiceComponent component, @NotNull Observable<ProfilingSession> observable, @Nullable AgentSession agent, @Nullable DbUpdater updater) {
        super(new GridBagLayout());
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (observable == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.entries = new IntObjectMap<>();
        this.objectCount = new CountColumn();
        this.shallowSize = new ShallowSizeColumn();
        ActionDispatcher.register(this);
        if (agent != null) {
            Preconditions.requireNonNull(updater);
            JPanel panel = new JPanel(new GridBagLayout());
            JButton gatherButton = SwingUtils.createPushButton("Get Class Statistics{G}");
            ComponentUtils.registerComponent(gatherButton);
            panel.add(gatherButton, new GridConstraints(1, 1, 1, 1, 0.0d, 0.0d, Anchor.WEST, Fill.NONE, new Insets(0, 5, 0, 0)));
            // Runs the gather command through an AgentCommandRunner, then requests a database
            // update so the table can receive the new statistics.
            gatherButton.addActionListener(event -> {
                new AgentCommandRunner(agent).runSimple(agent::gatherClassInstanceStatistics);
                updater.requestUpdate();
            });
            JButton markButton = SwingUtils.createPushButton("Mark Current Values{a}");
            ComponentUtils.registerComponent(markButton);
            markButton.setFocusable(false);
            panel.add(markButton, new GridConstraints(2, 1, 1, 1, 0.0d, 0.0d, Anchor.WEST, Fill.NONE, new Insets(0, 10, 0, 0)));
            markButton.addActionListener(event -> ClassStatisticsPanel.this.markCurrentValues());
            // This empty label has weight 1.0, so it takes the spare space and the two buttons
            // stay at the left.
            panel.add(new JLabel(), new GridConstraints(3, 1, 1, 1, 1.0d, 0.0d, Anchor.WEST, Fill.NONE));
            add(panel, new GridConstraints(0, 0, 1, 1, 1.0d, 0.0d, Anchor.WEST, Fill.HORIZONTAL, new Insets(5, 0, 5, 0)));
        }
        ArrayList<TreeColumn<ObjectRow>> arrayList = new ArrayList<>();
        arrayList.add(TreeColumn.<ObjectRow>descending("Objects").setHeader("Number of objects").setComparator(new SizeComparator()).setLayout(this.objectCount).setActive(true));
        arrayList.add(TreeColumn.<ObjectRow>descending("Shallow Size").setHeader("Shallow size of objects (in bytes)").setComparator(new ShallowSizeComparator()).setLayout(this.shallowSize));
        // The delta columns exist only with an agent, because only then can a baseline be marked.
        // Their comparators cast each row to ClassStatisticsEntry; the cast holds because
        // computeStatistics builds only that type.
        if (agent != null) {
            arrayList.add(TreeColumn.<ObjectRow>descending("Objects (+/-)").setHeader("Differences in number of objects").setComparator(RowComparator.comparing((row) -> ((ClassStatisticsEntry) row).objectDelta())).setLayout(new ObjectDeltaColumn()));
            arrayList.add(TreeColumn.<ObjectRow>descending("Size (+/-)").setHeader("Differences in shallow size of objects (in bytes)").setComparator(RowComparator.comparing((row) -> ((ClassStatisticsEntry) row).shallowSizeDelta())).setLayout(new ShallowSizeDeltaColumn()));
        }
        // computeStatistics supplies the rows, and updateTotals receives each resulting query.
        // refreshAsync is called last, after tableModel is assigned and groupByClass is bound to
        // it.
        ClassTablePanel panel = new ClassTablePanel(component, this::computeStatistics, arrayList, "class-instance-telemetry", "Class instance statistics", MenuFactory.buildFileToolsMenu(component), null).setStateListener(this::updateTotals);
        this.tableModel = panel.getModel();
        add(panel, new GridConstraints(0, 1, 1, 1, 1.0d, 1.0d, Anchor.CENTER, Fill.BOTH));
        ActionContexts.bind(this.tableModel, groupByClass);
        panel.refreshAsync(observable);
    }

    /**
     * Copies each entry's current minValue and maxValue into its baseline fields, so every delta
     * is zero right after marking. For example, an entry with minValue 130 gets previousObjects
     * 130 and objectDelta 0 until a later session reports a different value. fireChanged then
     * repaints the rows with the new deltas.
     */
    @Guarded
    private void markCurrentValues() {
        Preconditions.assertOnEventThread();
        synchronized (this.entries) {
            for (Object statisticsEntry : this.entries.valuesArray()) {
                ClassStatisticsEntry statisticsEntry2 = (ClassStatisticsEntry) statisticsEntry;
                statisticsEntry2.previousObjects = statisticsEntry2.minValue;
                statisticsEntry2.previousShallowSize = statisticsEntry2.maxValue;
            }
        }
        this.marked = true;
        this.tableModel.fireChanged();
    }

    /**
     * Runs on the event thread as the table's state listener. It copies the summed object count
     * and shallow size that computeStatistics stored in the query into the two column layouts.
     */
    @Guarded
    private void updateTotals(@NotNull ClassQuery query) {
        Preconditions.assertOnEventThread();
        if (query == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.objectCount.setCount(query.getMinSize());
        this.shallowSize.setShallowSize(query.getMaxSize());
    }

    /**
     * Must run off the event thread. For every tree table entry, it takes state as the object
     * count and time as the shallow size and adds both to running totals. It then replaces the map
     * entry with a new row that keeps the old row's baseline, or a baseline of zero for an index
     * not seen before.
     */
    @Asserted
    private ClassQuery computeStatistics(@NotNull Saver saver) {
        Preconditions.assertNotOnEventThread();
        if (saver == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        ByteCounter minSize = new ByteCounter();
        ByteCounter maxSize = new ByteCounter();
        ProfilingSession session = saver.getSession();
        ArrayList<ObjectRow> arrayList = new ArrayList<>(session.getTreeTable().size());
        session.getTreeTable().forEach((i, threadRef) -> {
            int count = threadRef.state;
            // Negative times are clamped, so a time of -1 counts as 0 in both the row and the
            // total.
            long max = Math.max(threadRef.time, 0L);
            minSize.add(count);
            maxSize.add(max);
            ClassStatisticsEntry statisticsEntry = this.entries.get(i);
            // This carries the baseline over: a class marked at 100 objects that now reports 130
            // gets previousObjects 100, so objectDelta shows 30.
            ClassStatisticsEntry statisticsEntry2 = new ClassStatisticsEntry(ClassName.of(threadRef.thread), count, max, statisticsEntry != null ? statisticsEntry.previousObjects : 0L, statisticsEntry != null ? statisticsEntry.previousShallowSize : 0L);
            this.entries.put(i, statisticsEntry2);
            arrayList.add(statisticsEntry2);
        });
        ClassQuery classQuery = new ClassQuery().setSnapshot(session).setClassList(arrayList).setMinSize(minSize.getTotal()).setMaxSize(maxSize.getTotal());
        // The totals were summed over every row before the filter was set, so rows the filter
        // hides still count toward minSize and maxSize.
        classQuery.setRowFilter(new NonZeroFilter());
        return classQuery;
    }

    /**
     * Builds a panel with no agent and no updater and returns only its table model. That model
     * therefore has no delta columns and no mark buttons behind it.
     */
    @NotNull
    public static ActionGroup<ObjectRow> createTableModel(@NotNull ServiceComponent component, @NotNull Database database) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (database == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        ActionGroup<ObjectRow> model = new ClassStatisticsPanel(component, database.observeState(), null, null).tableModel;
        if (model == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return model;
    }

    /**
     * A table row that also keeps the marked baseline. The baseline fields are public and mutable
     * so markCurrentValues can overwrite them in place.
     */
    private static final class ClassStatisticsEntry extends ObjectRow {
        public long previousObjects;
        public long previousShallowSize;

        public ClassStatisticsEntry(@NotNull ClassName className, long objectCount, long shallowSize, long previousObjects, long previousShallowSize) {
            super(className, objectCount, shallowSize, -1L, Long.MIN_VALUE, Long.MIN_VALUE);
            if (className == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            this.previousObjects = previousObjects;
            this.previousShallowSize = previousShallowSize;
        }

        /**
         * Positive when the value grew since marking and negative when it shrank. Before any mark
         * the baseline is 0, so the delta equals the current value.
         */
        public long objectDelta() {
            return this.minValue - this.previousObjects;
        }

        public long shallowSizeDelta() {
            return this.maxValue - this.previousShallowSize;
        }
    }

    /**
     * Renders objectDelta only once the owning panel has been marked; until then setValue is not
     * called for the row. ShallowSizeDeltaColumn below does the same for shallowSizeDelta.
     */
    private final class ObjectDeltaColumn extends SimpleRenderer {
        final ClassStatisticsPanel owner;

        public ObjectDeltaColumn() {
            super(true);
            this.owner = ClassStatisticsPanel.this;
        }

        @Override
        protected void accept(@NotNull Object obj) {
            if (obj == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            accumulateDelta((ObjectRow) obj);
        }

        protected void accumulateDelta(@NotNull ObjectRow objectRow) {
            if (objectRow == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (this.owner.marked) {
                setValue(((ClassStatisticsEntry) objectRow).objectDelta());
            }
        }
    }

    private final class ShallowSizeDeltaColumn extends SimpleRenderer {
        final ClassStatisticsPanel owner;

        public ShallowSizeDeltaColumn() {
            super(true);
            this.owner = ClassStatisticsPanel.this;
        }

        @Override
        protected void accept(@NotNull Object obj) {
            if (obj == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            accumulateDelta((ObjectRow) obj);
        }

        protected void accumulateDelta(@NotNull ObjectRow objectRow) {
            if (objectRow == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (this.owner.marked) {
                setValue(((ClassStatisticsEntry) objectRow).shallowSizeDelta());
            }
        }
    }

    /**
     * Keeps a row if any of its current values or deltas is non-zero. A class that had 5 objects
     * when marked and now has minValue 0 stays visible, because its objectDelta is -5.
     */
    private static final class NonZeroFilter implements ElementFilter {
        @Override
        public boolean accept(@NotNull Object obj) {
            if (obj == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            return isNonZero((ObjectRow) obj);
        }

        public boolean isNonZero(@NotNull ObjectRow objectRow) {
            if (objectRow == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            ClassStatisticsEntry entry = (ClassStatisticsEntry) objectRow;
            return entry.minValue != 0 || entry.objectDelta() != 0 || entry.maxValue != 0 || entry.shallowSizeDelta() != 0;
        }
    }
}
