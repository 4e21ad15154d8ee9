/*
 * A Swing panel that shows one grid row per thread: a name column, a states column drawn by a
 * CpuTimelineView per cell, and a right-aligned third column picked by the sample flag, with a
 * time ruler below. Layout events keep the ruler over the states column, and getTimelineBounds
 * maps the ruler's visible interval onto that column's pixels, which is how times become cursor
 * positions. Grid selection, loaded data and the chosen time range are pushed out as
 * ThreadViewBuilder states through a BehaviorSubject, so a late subscriber still gets the latest
 * one. The hover cursor and the range overlay are painted over the grid, and each change repaints
 * only the union of the old and new areas.
 */
package com.alvero.ae.timeline;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.chart.Interval;
import com.alvero.ae.chart.RangeScrollBar;
import com.alvero.ae.chart.ScaleMapping;
import com.alvero.ui.chart.format.DurationFormat;
import com.alvero.ui.chart.format.ValueFormatter;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.threads.painters.CursorPainter;
import com.alvero.ae.threads.painters.IntervalPainter;
import com.alvero.ae.tree.SortOrder;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.grid.AsyncTreeTable;
import com.alvero.grid.ColumnGrid;
import com.alvero.grid.ColumnLayoutPanel;
import com.alvero.grid.ElementCell;
import com.alvero.grid.ElementRenderer;
import com.alvero.grid.LayoutOptions;
import com.alvero.grid.RowHeader;
import com.alvero.grid.RowListView;
import com.alvero.grid.ScrollLayer;
import com.alvero.grid.SortComparator;
import com.alvero.grid.ViewLayout;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.support.Utils;
import com.alvero.tooltip.TooltipManager;
import com.alvero.ui.ClickableHoverPanel;
import com.alvero.ui.DpiScale;
import com.alvero.ui.IconSet;
import com.alvero.ui.RectangleBuilder;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class TimelinePresenter extends JPanel {
    @NotNull
    private final ServiceComponent session;
    @NotNull
    private final ColumnGrid<TimelineModel> threadTable = new ColumnGrid<>();
    /**
     * Assigned in setupColumns during construction and read by every repaint path.
     */
    private ScrollLayer<TimelineModel> threadTableView;
    @NotNull
    private final RangeScrollBar timeRuler = new RangeScrollBar();
    /**
     * Seeded with an initial builder, so getSelectionState has a value to copy before any event
     * arrives.
     */
    @NotNull
    private final BehaviorSubject<ThreadViewBuilder> selectionState =
            BehaviorSubject.createDefault(ThreadViewBuilder.create());
    @NotNull
    private Interval timeRange = Interval.empty();
    /**
     * Holds the x pixel of the hover cursor in grid coordinates, as computed by onHover, or -1
     * when there is none.
     */
    private int hoveredRow = -1;
    @NotNull
    private final RowListView<TimelineModel> stateColumn;
    @NotNull
    private final IntervalPainter rangeOverlay = new IntervalPainter(this);
    private boolean compact;
    @Nullable2
    private Matcher threadFilter;
    /**
     * Stored only; it reaches subscribers on the next setStateSource call.
     */
    @NotNull
    private Predicate<ThreadInfo> filter = Utils.alwaysFalse();

    /**
     * stateColumn is built before setupColumns because setupColumns adds it as column 1, the index
     * the ruler alignment relies on.
     */
    public TimelinePresenter(@NotNull ServiceComponent session, boolean sample) {
        super(new BorderLayout());
        this.session = session;

        stateColumn = RowListView.<TimelineModel>create()
                .setAlignment(ViewLayout.FILLED)
                .setSelectionModel(RowHeader.create("States").withTooltip("Timeline of thread's states"))
                .setCellFactory(StateCell::new)
                .setIndent(1);
        setupColumns(sample);
    }

    private void setupColumns(boolean sample) {
        // The name column is capped at 38.2% of the grid width, for example 382 pixels in a
        // 1000-pixel grid.
        threadTable.addColumn(RowListView.<TimelineModel>create()
                        .setSelectionModel(RowHeader.create("Thread").withTooltip("Thread name"))
                        .setCellFactory(ThreadNameCell::new)
                        .setSelected(SortComparator.of(new ThreadNameComparator()))
                        .setSizeStrategy(LayoutOptions.create().setShowFooter(false))
                        .setWidthLimit(() -> Utils.roundToInt(threadTable.getWidth() * .382)))
                .addColumn(stateColumn)
                .setPainters(List.<javax.swing.Painter<ColumnGrid<TimelineModel>>>of(new CursorPainter(this), rangeOverlay));

        // Either third column sorts descending through an inverted comparator, so the largest
        // values come first.
        if (sample) {
            threadTable.addColumn(RowListView.<TimelineModel>create()
                    .setAlignment(ViewLayout.RIGHT)
                    .setSelectionModel(RowHeader.create("Samples")
                            .withTooltip("Number of CPU profiling samples"))
                    .setCellFactory(MemoryCell::new)
                    .setSelected(SortComparator.of(new MemoryComparator()).setInverted(true)
                            .setOrder(SortOrder.DESC)));
        } else {
            threadTable.addColumn(RowListView.<TimelineModel>create()
                    .setAlignment(ViewLayout.RIGHT)
                    .setSelectionModel(RowHeader.create("CPU time").withTooltip("CPU time consumed by the thread"))
                    .setCellFactory(CpuTimeCell::new)
                    .setSelected(SortComparator.of(new CpuTimeComparator()).setInverted(true)
                            .setOrder(SortOrder.DESC)));
        }

        // The header panel goes north, the scrolled rows go in the centre and the ruler panel goes
        // south.
        add(ColumnLayoutPanel.create(threadTable), BorderLayout.NORTH);
        this.threadTableView = new ScrollLayer<>(threadTable);
        add(threadTableView.getView(), BorderLayout.CENTER);

        // A null layout leaves the ruler exactly where the layout listener puts it; only the
        // preferred height matters, since BorderLayout gives a south component its full width.
        JPanel rulersPanel = new JPanel(null);
        rulersPanel.add(timeRuler);
        rulersPanel.setPreferredSize(new Dimension(0, timeRuler.getPreferredSize().height));
        add(rulersPanel, BorderLayout.SOUTH);

        // keep the time ruler aligned with the states column
        threadTable.getLayoutEvents().subscribe(e -> {
            // Column 1 is the states column, so the ruler takes its x and width.
            RectangleBuilder r = e.getColumnBounds(1);
            timeRuler.setBounds(r.x, 0, r.width, rulersPanel.getHeight());
        });

        /* Selection model listener */
        threadTable.observeSnapshots().subscribe(selection -> {
            // An empty selection publishes a null thread; otherwise the first selected row's
            // thread is published.
            ThreadInfo selectedThread =
                    selection.isEmpty() ? null
                            : selection.getFirst().getValue().getThread();
            // Builds the next state from a copy of the current one, so fields set by other calls
            // carry over.
            selectionState.onNext(getSelectionState().copy().setThread(selectedThread));
        });
    }

    @NotNull
    public ScrollLayer<TimelineModel> getThreadTableView() {
        return threadTableView;
    }

    /** The scrolled thread table, the layer the painters draw the time cursor and range over. */
    @NotNull
    public ScrollLayer<TimelineModel> getTimeLayer() {
        return threadTableView;
    }

    @NotNull
    public ColumnGrid<TimelineModel> getThreadTable() {
        return threadTable;
    }

    @NotNull
    public ScaleMapping getTimelineBounds() {
        // Maps the states column's pixel span, 0 to width minus 1, linearly onto the ruler's
        // current upper interval.
        Interval range = timeRuler.getViewport().getUpper();
        return ScaleMapping.linear(0, range.getMin(), stateColumn.getWidth() - 1, range.getMax());
    }

    @NotNull
    public ScaleMapping getScaleMapping() {
        return getTimelineBounds();
    }

    @NotNull
    public ScaleMapping createScale() {
        return getTimelineBounds();
    }

    /**
     * The mapping gives x relative to the states column, so the column's offset is added to reach
     * grid coordinates; for example an offset of 120 and a mapped 40 give 160.
     */
    public int timeToX(long time, @NotNull ScaleMapping mapping) {
        return getTimelineOffset() + mapping.indexOf(time);
    }

    public int getTimelineOffset() {
        // Converts the states column's origin into the grid's coordinate space.
        return SwingUtilities.convertPoint(stateColumn, 0, 0, threadTable).x;
    }

    @NotNull
    public RowListView<TimelineModel> getStateColumn() {
        return stateColumn;
    }

    @NotNull
    public RangeScrollBar getTimeRuler() {
        return timeRuler;
    }

    @NotNull
    public RangeScrollBar getRangeScrollBar() {
        return timeRuler;
    }

    public void setFilter(@NotNull Predicate<ThreadInfo> filter) {
        this.filter = filter;
    }

    /**
     * Loads the rows first, then publishes the new session together with the current filter; the
     * payload must be a ProfilingSession or the cast throws.
     */
    public void setStateSource(@NotNull AsyncTreeTable<TimelineModel> source) {
        threadTable.filterAndSort(source);

        ProfilingSession snapshot = (ProfilingSession) source.getPayload();
        selectionState.onNext(getSelectionState().copy()
                .setThreadFilter(filter)
                .setSnapshot(snapshot));
    }

    @NotNull
    public Observable<ThreadViewBuilder> observeSelectionState() {
        return selectionState;
    }

    @NotNull
    private ThreadViewBuilder getSelectionState() {
        return Preconditions2.requireNonNull(selectionState.getValue());
    }

    @NotNull
    public Interval getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(@NotNull Interval _timeRange) {
        setTimeRange(_timeRange, false);
    }

    /**
     * The old overlay bounds are taken before the field changes, so the repaint clears the old
     * range and draws the new one. Ranges set by code are always published, while user ranges are
     * published only once valid; for example, a drag through setSelectedRange with an invalid
     * interval repaints the overlay but emits nothing.
     */
    public void setTimeRange(@NotNull Interval _timeRange, boolean userSelection) {
        Rectangle r1 = rangeOverlay.getHitBounds(timeRange);
        this.timeRange = _timeRange;
        Rectangle r2 = rangeOverlay.getHitBounds(timeRange);
        threadTableView.repaint(r1.union(r2));
        if (!userSelection || timeRange.isValid()) {
            selectionState.onNext(getSelectionState().copy().setViewRange(timeRange));
        }
    }

    /** A range being dragged (adjusting) is published only once it is valid. */
    public void setSelectedRange(@NotNull Interval _timeRange, boolean adjusting) {
        setTimeRange(_timeRange, adjusting);
    }

    @NotNull
    private Rectangle getRowRectangle(int x) {
        // A negative width marks no cursor; Rectangle.union ignores a rectangle with a negative
        // dimension, so the repaint covers only the other area.
        if (x < 0) {
            return new Rectangle(0, 0, -1, 1);
        }
        // The half-width is the rounded stroke width plus 1; for a 2.0 stroke that is 3, giving a
        // band from x minus 3 that is 6 pixels wide and spans the full view height.
        int w2 = Utils.roundToInt(ThemeColors.curveConfigPalette.lineStroke.getLineWidth()) + 1;
        return new Rectangle(x - w2, 0, w2 << 1, threadTableView.getHeight());
    }

    public int getHoveredRow() {
        return hoveredRow;
    }

    /** The x of the hovered sample's time, where CursorPainter draws the cursor; -1 for none. */
    public int getCursorX() {
        return hoveredRow;
    }

    private void setHoveredRow(int row) {
        // Returning early on an unchanged position avoids a repaint on every mouse move within the
        // same pixel.
        if (hoveredRow == row) {
            return;
        }
        Rectangle r1 = getRowRectangle(hoveredRow);
        hoveredRow = row;
        Rectangle r2 = getRowRectangle(row);
        threadTableView.repaint(r1.union(r2));
    }

    /**
     * A hovered sample becomes the x of its uptime on the ruler's mapping; an empty selection
     * clears the cursor.
     */
    public void onHover(@NotNull SampleSelection sampleSelection) {
        if (sampleSelection.isEmpty()) {
            setHoveredRow(-1);
        } else {
            ScaleMapping mapping = getTimelineBounds();
            setHoveredRow(timeToX(sampleSelection.getSnapshot()
                    .getTimeline()
                    .getUptimeTsAt(sampleSelection.getSampleIndex()), mapping));
        }
    }

    public void setThreadFilter(@Nullable2 Matcher _threadFilter) {
        threadFilter = _threadFilter;
    }

    public boolean isCompact() {
        return compact;
    }

    /** Compact mode is the hot spots view, which marks the hot samples. */
    public boolean isHotSpots() {
        return compact;
    }

    public boolean isMarkersShown() {
        return compact;
    }

    /**
     * The whole grid is repainted, and only when the value actually changes; isCompact, isHotSpots
     * and isMarkersShown all read this flag.
     */
    public void setCompact(boolean _compact) {
        if (compact != _compact) {
            compact = _compact;
            threadTable.repaint();
        }
    }

    /**
     * Each renderer owns one CpuTimelineView and swaps its model per row; the view's hover
     * selections feed onHover.
     */
    private final class StateCell implements ElementRenderer<TimelineModel> {
        @NotNull
        private final CpuTimelineView stateChart;

        public StateCell() {
            stateChart = new CpuTimelineView(session.getIconSet(), TimelinePresenter.this);
            stateChart.getSelection().subscribe(TimelinePresenter.this::onHover);
        }

        @NotNull
        @Override
        public JComponent render(@NotNull ElementCell<TimelineModel> cell) {
            stateChart.setModel(cell.getValue());
            return stateChart;
        }
    }

    /**
     * Orders rows by the whole-thread CPU time difference from TimelineModel.
     */
    private static final class CpuTimeComparator implements Comparator<TimelineModel> {
        @Override
        public int compare(TimelineModel o1, TimelineModel o2) {
            return Utils.compareLong(o1.getThreadCpuTimeNs(), o2.getThreadCpuTimeNs());
        }
    }

    private static final class MemoryComparator implements Comparator<TimelineModel> {
        @Override
        public int compare(TimelineModel o1, TimelineModel o2) {
            return Utils.compareLong(o1.getAllocatedBytes(), o2.getAllocatedBytes());
        }
    }

    private static final class MemoryCell implements ElementRenderer<TimelineModel> {
        /**
         * Reused for every row this renderer draws; render overwrites its text each time.
         */
        @NotNull
        private final JLabel memoryLabel = new JLabel();

        @NotNull
        @Override
        public JComponent render(@NotNull ElementCell<TimelineModel> cell) {
            long allocatedBytes = cell.getValue().getAllocatedBytes();
            memoryLabel.setText(TimeLabels.formatCount(allocatedBytes));
            return memoryLabel;
        }
    }

    private static final class CpuTimeCell implements ElementRenderer<TimelineModel> {
        @NotNull
        private static final ValueFormatter cpuFormat =
                new DurationFormat().withMaxUnits(2);
        @NotNull
        private final JLabel cpuLabel = new JLabel();

        @NotNull
        @Override
        public JComponent render(@NotNull ElementCell<TimelineModel> cell) {
            long cpuTimeNs = cell.getValue().getThreadCpuTimeNs();
            cpuLabel.setText(cpuFormat.format(cpuTimeNs));
            return cpuLabel;
        }
    }

    private final class ThreadNameCell implements ElementRenderer<TimelineModel> {
        @NotNull
        private final ClickableHoverPanel nameRenderer;

        /**
         * A zero initial delay shows the name tooltip as soon as the pointer rests on it.
         */
        public ThreadNameCell() {
            nameRenderer = new ClickableHoverPanel();
            TooltipManager.getInstance().setInitialDelay(nameRenderer, 0);
        }

        @Override
        public void onDisarm() {
            nameRenderer.reset();
        }

        @NotNull
        @Override
        public JComponent render(@NotNull ElementCell<TimelineModel> cell) {
            // The panel is reused across rows, so it is reset before new text is appended; the
            // matcher may be null.
            nameRenderer.reset();
            nameRenderer.setMatcher(threadFilter);

            ThreadInfo thread = cell.getValue().getThread();

            IconSet iconSet = session.getIconSet();
            // Daemon threads get a separate icon from the session's icon set.
            nameRenderer.setIcon(thread.daemon ? iconSet.daemonThreadLabel : iconSet.threadLabel);
            nameRenderer.setScale(DpiScale.CELL_HEIGHT);
            nameRenderer.appendText(thread.getName());

            return nameRenderer;
        }
    }

    /**
     * Sorts thread names alphabetically, ignoring case.
     */
    private static final class ThreadNameComparator implements Comparator<TimelineModel> {
        @Override
        public int compare(TimelineModel o1, TimelineModel o2) {
            return o1.getThread()
                    .getName()
                    .compareToIgnoreCase(o2.getThread().getName());
        }
    }
}
