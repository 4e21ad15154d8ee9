/*
 * Swing panel showing threads as rows of a three-column tree: name, a timeline of sampled states,
 * and CPU time. The grid sits in the center with its header above and an overview slider below,
 * and every paint request realigns the slider with the timeline column. Row selection, a new row
 * source and a selected time range each publish a copied ViewState through a BehaviorSubject, so a
 * new subscriber first gets the latest state. Hover over a timeline cell becomes an x coordinate,
 * and hover and selection changes repaint only the union of the old and new marker areas.
 */
package com.alvero.ak.threadfilter;

import com.alvero.di.AppComponent2;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.ThreadRecord;
import com.alvero.ui.Dimens;
import com.alvero.ui.IconSet;
import com.alvero.ui.MutableRect;
import com.alvero.ui.StateLabel;
import com.alvero.chart.LinearScale;
import com.alvero.chart.SliderComponent;
import com.alvero.chart.ValueRange;
import com.alvero.ak.ae.format.NanoFormat;
import com.alvero.ak.ae.format.ValueFormat;
import com.alvero.laf.metal.Theme;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ak.ui.painter.LinePainter;
import com.alvero.ak.ui.painter.RangePainter;
import com.alvero.ui.tooltip.TooltipController;
import com.alvero.tree.model.CellRenderer;
import com.alvero.tree.model.CellValue;
import com.alvero.tree.model.ColumnFactory;
import com.alvero.tree.model.ColumnHeading;
import com.alvero.tree.model.FilteredTreeModel;
import com.alvero.tree.model.NodeSorter;
import com.alvero.tree.model.NodeTree;
import com.alvero.tree.model.NodeViewMode;
import com.alvero.tree.model.SplitOverlayPane;
import com.alvero.tree.model.TreeBuilder;
import com.alvero.tree.model.TreeController;
import com.alvero.util2.MathUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Matcher;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ThreadHotSpotsView extends JPanel {
    @NotNull
    private final AppComponent2 session;
    @NotNull
    private final NodeTree<ThreadRow2> rows = new NodeTree<>();
    /**
     * Assigned in init once the columns exist; null before that.
     */
    private TreeController<ThreadRow2> grid;
    @NotNull
    private final SliderComponent overview = new SliderComponent();
    @NotNull
    private final BehaviorSubject<ViewState> stateSubject = BehaviorSubject.createDefault(ViewState.create());
    @NotNull
    private ValueRange selection = ValueRange.empty();
    /**
     * Holds an x coordinate in the rows component, as produced by timeToX, or -1 when nothing is
     * hovered.
     */
    private int hoverIndex = -1;
    @NotNull
    private final TreeBuilder<ThreadRow2> timeline;
    @NotNull
    private final RangePainter selectionBounds = new RangePainter(this);
    /**
     * Given to each name label on render; null is passed through unchanged.
     */
    @Nullable
    private Matcher searchMatcher;
    /**
     * Kept only to be copied into the state that setRowSource publishes.
     */
    @NotNull
    private Predicate<ThreadRecord> filter = MathUtils.acceptAny();
    private boolean highlighted;

    public ThreadHotSpotsView(@NotNull AppComponent2 session) {
        super(new BorderLayout());
        this.session = session;

        // Kept in a field because the time scale and x conversion depend on this column's width
        // and position.
        timeline = TreeBuilder.<ThreadRow2>create()
                .setAlignment(NodeViewMode.FILLED)
                .setController(ColumnHeading.of("States")
                        .setTooltip("Timeline of thread's states"))
                .setRendererSupplier(StateChartRenderer::new)
                .setIndent(1);

        init();
    }

    private void init() {
        rows.addColumn(TreeBuilder.<ThreadRow2>create()
                .setController(ColumnHeading.of("Thread")
                        .setTooltip("Thread name"))
                .setRendererSupplier(() -> new ThreadNameRenderer())
                .setSelection(ColumnFactory.forComparator(new ThreadNameComparator()))
                .setSizePolicy(new NodeSorter(true, false))
                .setWidthLimit(() -> MathUtils.roundToInt(rows.getWidth() * 0.382)))
                .addColumn(timeline)
                .addColumn(TreeBuilder.<ThreadRow2>create()
                        .setAlignment(NodeViewMode.RIGHT)
                        .setController(ColumnHeading.of("CPU time")
                                .setTooltip("CPU time consumed by the thread"))
                        .setRendererSupplier(CpuTimeRenderer::new)
                        .setSelection(ColumnFactory.forComparator(new CpuTimeComparator())
                                .setFiltered(true)
                                .setOrder(SortOrder.DESC)
                        )
                )
                .setPainters(List.of(new LinePainter(this), selectionBounds));

        add(new SplitOverlayPane(rows), BorderLayout.NORTH);
        grid = new TreeController<>(rows);
        add(grid.getLayer(), BorderLayout.CENTER);

        // Null layout, so the slider is positioned by hand in the paint-request handler below.
        JPanel panel = new JPanel(null);
        panel.add(overview);
        // Width 0 leaves the width to BorderLayout; the height follows the slider's preferred
        // height.
        panel.setPreferredSize(new Dimension(0, overview.getPreferredSize().height));
        add(panel, BorderLayout.SOUTH);

        rows.getPaintRequests()
                .subscribe(request -> {
                    // Column 1 is the timeline, the second column added, so the slider spans
                    // exactly the timeline's x range and the panel's height.
                    MutableRect bounds = request.getColumnBounds(1);
                    overview.setBounds(bounds.x, 0, bounds.width, panel.getHeight());
                });

        rows.getSelectionChanges().subscribe(entries -> {
            // An empty selection publishes a null thread; otherwise the thread of the first
            // selected entry.
            ThreadRecord info = entries.isEmpty() ? null : ((ThreadRow2) entries.first().getValue()).getThreadInfo();
            stateSubject.onNext(currentState().copy().setThread(info));
        });
    }

    public @NotNull TreeController<ThreadRow2> getGrid() {
        return grid;
    }

    public @NotNull NodeTree<ThreadRow2> getRows() {
        return rows;
    }

    public @NotNull LinearScale getTimeScale() {
        // Uses the end of the slider's range, the range the presenter sets.
        ValueRange range = overview.getRange().getEnd();
        // Pairs timeline pixel 0 with the range minimum and pixel width - 1 with the maximum.
        return LinearScale.linear(0, range.getMin(),
                timeline.getWidth() - 1, range.getMax());
    }

    public int timeToX(long time, @NotNull LinearScale scale) {
        // Adds the timeline column's offset so the result is in the rows component's coordinates
        // rather than the column's own.
        return getTimelineX() + scale.indexAt(time);
    }

    public int getTimelineX() {
        return SwingUtilities.convertPoint(timeline, 0, 0, rows).x;
    }

    public @NotNull TreeBuilder<ThreadRow2> getTimeline() {
        return timeline;
    }

    public @NotNull SliderComponent getOverview() {
        return overview;
    }

    public void setFilter(@NotNull Predicate<ThreadRecord> filter) {
        this.filter = filter;
    }

    public void setRowSource(@NotNull FilteredTreeModel<ThreadRow2> model) {
        // The model is applied asynchronously; the state below is published at once, without
        // waiting.
        rows.applyModelAsync(model);

        // The payload must be a ProfilingContext; requirePayload and the cast fail otherwise.
        ProfilingContext snapshot = (ProfilingContext) model.requirePayload();
        stateSubject.onNext(currentState().copy()
                .setFilter(filter)
                .setSnapshot(snapshot));
    }

    public @NotNull Observable<ViewState> observeState() {
        return stateSubject;
    }

    private @NotNull ViewState currentState() {
        return Objects.requireNonNull(stateSubject.getValue());
    }

    public @NotNull ValueRange getSelection() {
        return selection;
    }

    public void setSelection(@NotNull ValueRange selection) {
        applySelection(selection, false);
    }

    public void applySelection(@NotNull ValueRange selection, boolean force) {
        // Both bounds include the stroke, so one repaint of their union erases the old marker and
        // draws the new one.
        Rectangle union = selectionBounds
                .getBoundsWithStroke(this.selection)
                .union(selectionBounds.getBoundsWithStroke(selection));

        this.selection = selection;
        grid.repaint(union);

        // A plain set always publishes the range as the sort; a forced apply publishes only when
        // the selection is a single point.
        if (!force || selection.isPoint()) {
            stateSubject.onNext(currentState().copy().setSort(selection));
        }
    }

    private @NotNull Rectangle hoverBounds(int x) {
        if (x < 0) {
            // empty bounds, ignored by union()
            return new Rectangle(0, 0, -1, 1);
        }

        // Half-width of the strip is the rounded cursor stroke width plus one; a 2.0 stroke gives
        // offset 3 and a strip 6 pixels wide over the grid's full height.
        int offset = MathUtils.roundToInt(Theme.curveConfiguratorTheme.cursorStroke.getLineWidth()) + 1;
        return new Rectangle(x - offset, 0,
                2 * offset, grid.getHeight());
    }

    public int getHoverIndex() {
        return hoverIndex;
    }

    private void setHoverIndex(int index) {
        // An unchanged position skips the repaint.
        if (hoverIndex == index) return;
        Rectangle union = hoverBounds(hoverIndex).union(hoverBounds(index));
        hoverIndex = index;
        grid.repaint(union);
    }

    public void onHover(@NotNull HoverInfo info) {
        if (info.isEmpty()) {
            setHoverIndex(-1);
        } else {
            LinearScale timeScale = getTimeScale();
            // Takes the timestamp of the hovered record and converts it with the current time
            // scale.
            int x = timeToX(info.getProfile().getProfilingTable().getUptimeTimestamp(info.getIndex()), timeScale);
            setHoverIndex(x);
        }
    }

    public void setSearchMatcher(@Nullable Matcher searchMatcher) {
        this.searchMatcher = searchMatcher;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean included) {
        // Repaints only on a real change.
        if (highlighted != included) {
            highlighted = included;
            rows.repaint();
        }
    }

    private static final class ThreadNameComparator implements Comparator<ThreadRow2> {
        @Override
        public int compare(ThreadRow2 left, ThreadRow2 right) {
            // Ignores case, so "main" and "Main" compare equal.
            return left.getThreadInfo().getName().compareToIgnoreCase(right.getThreadInfo().getName());
        }
    }

    private static final class CpuTimeComparator implements Comparator<ThreadRow2> {
        @Override
        public int compare(ThreadRow2 left, ThreadRow2 right) {
            // Compares the CPU time each row consumed between its first and last sample.
            return MathUtils.compare(left.getThreadCpuTimeNs(), right.getThreadCpuTimeNs());
        }
    }

    private final class ThreadNameRenderer implements CellRenderer<ThreadRow2> {
        @NotNull
        private final StateLabel textLabel = new StateLabel();

        {
            // The name label's tooltip appears without delay.
            TooltipController.getInstance().setInitialDelay(textLabel, 0);
        }

        @Override
        public void onReset() {
            textLabel.reset();
        }

        @Override
        public @NotNull JComponent render(@NotNull CellValue<ThreadRow2> value) {
            // The label is shared by every row, so it is reset before each render and keeps
            // nothing from the previous row.
            textLabel.reset();
            textLabel.setMatcher(searchMatcher);

            ThreadRecord info = value.getElement().getThreadInfo();
            IconSet iconSet = session.getThreadPool();
            // Daemon threads get their own icon.
            textLabel.setStateIcon(info.daemon ? iconSet.daemonThreadLabel : iconSet.threadLabel);

            textLabel.setTextStyle(Dimens.BASE_FONT);
            textLabel.appendText(info.getName());
            return textLabel;
        }
    }

    private final class StateChartRenderer implements CellRenderer<ThreadRow2> {
        /**
         * One chart panel serves all rows and is rebound to a row on each render.
         */
        @NotNull
        private final SampleTimelinePanel stateChart = new SampleTimelinePanel(session.getThreadPool(), ThreadHotSpotsView.this);

        {
            // Hover reports from the chart go to onHover, which moves one hover line across the
            // whole grid.
            stateChart.getSelection().subscribe(ThreadHotSpotsView.this::onHover);
        }

        @Override
        public @NotNull JComponent render(@NotNull CellValue<ThreadRow2> value) {
            ThreadRow2 row = value.getElement();
            stateChart.setDataSource(row);
            return stateChart;
        }
    }

    private static final class CpuTimeRenderer implements CellRenderer<ThreadRow2> {
        /**
         * Formats nanoseconds to two digits of precision.
         */
        @NotNull
        private final ValueFormat durationFormat = new NanoFormat().setPrecision(2);
        @NotNull
        private final JLabel cpuLabel = new JLabel();

        @Override
        public @NotNull JComponent render(@NotNull CellValue<ThreadRow2> value) {
            ThreadRow2 row = value.getElement();
            // CPU time between the first and last sample; 0 when there are fewer than two.
            long cpuTimeNs = row.getThreadCpuTimeNs();

            cpuLabel.setText(durationFormat.format(cpuTimeNs));
            return cpuLabel;
        }
    }
}
