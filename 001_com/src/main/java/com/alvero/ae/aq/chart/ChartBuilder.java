/*
 * Configures and assembles a TimelinePanel over one RecordTable: setters store options and return
 * the builder for chaining, and build reads them all at once to create the panel and wire its
 * header, annotations, painters, toolbar, mouse handling, scroll bar, and content and overlay
 * components. create fills in defaults: the shared static painters, one factory making a
 * TextLabelPainter, and three factories bound to this builder that make the configure menu, a
 * TimelineRuler and a ValueAxis. The model is created on the first build if unset and is then
 * kept, so later builds of the same builder share it. createGraphPanel relies on build assigning
 * the model before the header factory runs.
 */
package com.alvero.ae.aq.chart;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.RecordTable;
import com.alvero.ui.ComponentMouseForwarder;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.PopupStyle;
import com.alvero.ae.statistics.TimelineRuler;
import com.alvero.ae.statistics.TimelineUtils;
import com.alvero.ae.aq.layout.action.ConfigureAction;
import com.alvero.ae.aq.layout.action.CopyValuesAction;
import com.alvero.ui.telemetry.chart.labels.LabelPainter;
import com.alvero.ui.telemetry.chart.labels.TextLabelPainter;
import com.alvero.ui.telemetry.chart.interaction.RecordRangeDragger;
import com.alvero.ae.aq.b.painters.AreaPainter;
import com.alvero.ae.aq.b.painters.BackgroundPainter;
import com.alvero.ae.aq.b.painters.CursorPainter;
import com.alvero.ae.aq.b.painters.DotPainter;
import com.alvero.ae.aq.b.painters.HighlightPainter;
import com.alvero.ae.aq.b.painters.RowLinePainter;
import com.alvero.ae.aq.b.painters.TablePainter;
import com.alvero.ae.aq.timeline.TimeScale;
import com.alvero.ae.aq.timeline.Unit;
import com.alvero.ae.treetable.Palette;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.Painter;

public final class ChartBuilder<RecordType> {
    /**
     * One instance of each painter is shared by every chart made through create.
     */
    @NotNull
    private static final BackgroundPainter titleFactory;

    /**
     * Unlike the other shared painters, this RowLinePainter instance is public; it is also part of
     * the default list that create installs.
     */
    @NotNull
    public static final RowLinePainter defaultPainter;

    @NotNull
    private static final AreaPainter gridPainter;

    @NotNull
    private static final DotPainter markerPainter;

    @NotNull
    private static final HighlightPainter axisPainter;

    @NotNull
    private static final CursorPainter fillPainter;

    @NotNull
    private static final TablePainter legendPainter;

    static {
        titleFactory = new BackgroundPainter();
        defaultPainter = new RowLinePainter();
        gridPainter = new AreaPainter();
        markerPainter = new DotPainter();
        axisPainter = new HighlightPainter();
        fillPainter = new CursorPainter();
        legendPainter = new TablePainter();
    }

    @NotNull
    final RecordTable<RecordType> store;
    /**
     * When true (the default), build adds a ConfiguratorPanel pinned to the panel's top right
     * corner.
     */
    private boolean headerShown;
    @Nullable2
    private ConfiguratorPanel header;
    /**
     * Defaults to -1; build passes it to the axis controller only when it is positive, so 0 or a
     * negative value keeps the controller's own start time.
     */
    private long startTime;
    @Nullable2
    private String title;
    @Nullable2
    private Palette valueFormat;
    @Nullable2
    private ComponentFactory<JComponent, RecordType> headerFactory;
    @Nullable2
    private TimelineSynchronizer<RecordType> model;
    @Nullable2
    private TimeScale selector;
    @Nullable2
    private List<? extends ComponentFactory<LabelPainter<RecordType>, RecordType>> seriesFactories;
    @NotNull
    private final ArrayList<Painter<TimelineCanvas<RecordType>>> painters;
    @Nullable2
    private ComponentFactory<ActionGroup, RecordType> toolbarFactory;
    private boolean cursorEnabled;
    /**
     * When true, a mouse press on the canvas requests focus for the canvas.
     */
    private boolean zoomEnabled;
    private boolean scrollBarShown;
    /**
     * Its result goes to setOverlayComponent; create sets it to createLegend.
     */
    private ComponentFactory<JComponent, RecordType> footerFactory;
    @NotNull
    private Unit mode;

    @NotNull
    public static <T> ChartBuilder<T> create(@NotNull RecordTable<T> store) {
        if (store == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        ChartBuilder<T> builder = new ChartBuilder<>(store);
        ArrayList<Painter<TimelineCanvas<T>>> list = new ArrayList<>();
        list.add(titleFactory);
        list.add(defaultPainter);
        list.add(gridPainter);
        list.add(markerPainter);
        list.add(axisPainter);
        list.add(fillPainter);
        list.add(legendPainter);
        builder.setPainters(list);
        // A raw list lets a factory of raw LabelPainter go into setSeriesFactories; the lambda
        // ignores the panel and makes a new TextLabelPainter on each build.
        ArrayList factories = new ArrayList<>(1);
        factories.add((ComponentFactory<LabelPainter, Object>) panel -> new TextLabelPainter());
        builder.setSeriesFactories(factories);
        // Method references bound to this builder, so they read its store and model when build
        // calls them, not now.
        builder.setToolbarFactory(builder::createConfigMenu);
        builder.setHeaderFactory(builder::createGraphPanel);
        builder.setFooterFactory(builder::createLegend);
        if (builder == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return builder;
    }


    /**
     * Starts with no painters and no factories; create supplies the default set.
     */
    public ChartBuilder(@NotNull RecordTable<RecordType> store) {
        headerShown = true;
        startTime = -1;
        painters = new ArrayList<>();
        cursorEnabled = true;
        zoomEnabled = true;
        scrollBarShown = true;
        mode = Unit.ABSOLUTE;
        if (store == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.store = store;
    }

    @NotNull
    private ActionGroup createConfigMenu(@NotNull TimelinePanel<RecordType> panel) {
        if (panel == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        ActionGroup configureMenu = new ActionGroup(new ConfigureAction(panel));
        configureMenu.setName("Configure Graphs");
        configureMenu.setDisplayMode(PopupStyle.POPUP);
        return new ActionGroup(configureMenu, ActionGroup.DEFAULT_SEPARATOR, new CopyValuesAction(panel));
    }

    @NotNull
    private JComponent createGraphPanel(@NotNull TimelinePanel<RecordType> panel) {
        if (panel == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // This holds when called from build, which assigns the model before it invokes the header
        // factory.
        Preconditions2.requireNonNull(model);
        TimelineRuler ruler = new TimelineRuler(panel.getScale()) {
            // Rebuilds the label formatter whenever the record table notifies its listeners.
            private final RecordTable.RecordTableListener listener2 = new RecordTable.RecordTableListener() {
                @Override
                public void onSorted(@NotNull RecordTable table) {
                    if (table == null) {
                        throw new IllegalArgumentException("Parameter 1 must not be null");
                    }
                    updateGraph();
                }
            };

            private void updateGraph() {
                setLabelFormatter(TimelineUtils.createLabelFormatter(store, this));
            }

            // Ties the listener to the ruler's display lifetime: it is added when the ruler joins
            // a displayable hierarchy and removed in removeNotify before the superclass call, so
            // each add is paired with one remove.
            @Override
            public void addNotify() {
                super.addNotify();
                store.addListener(listener2);
            }

            @Override
            public void removeNotify() {
                store.removeListener(listener2);
                super.removeNotify();
            }
        };
        // Set once up front because the listener refreshes it only after an onSorted notification.
        ruler.setLabelFormatter(TimelineUtils.createLabelFormatter(store, ruler));
        ruler.setPrimaryRange(panel.getSelectionModel());
        ruler.setSecondaryRange(model.getSecondarySelectionModel());
        if (ruler == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return ruler;
    }

    @NotNull
    private JComponent createLegend(@NotNull TimelinePanel<RecordType> panel) {
        if (panel == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return new ValueAxis(panel.getAxisController(), panel);
    }


    public boolean isHeaderShown() {
        return headerShown;
    }

    public ChartBuilder<RecordType> setHeaderShown(boolean headerShown) {
        this.headerShown = headerShown;
        return this;
    }

    @Nullable2
    public ConfiguratorPanel getHeader() {
        return header;
    }

    public ChartBuilder<RecordType> setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public ChartBuilder<RecordType> setTitle(@Nullable2 String title) {
        this.title = title;
        return this;
    }

    @NotNull
    public ChartBuilder<RecordType> setValueFormat(@Nullable2 Palette valueFormat) {
        this.valueFormat = valueFormat;
        if (this == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return this;
    }

    /**
     * Looks the Palette up through Palette.forChart; a null name clears the format, so build
     * leaves the panel's theme alone.
     */
    public ChartBuilder<RecordType> setValueFormatByName(@Nullable2 String valueFormatName) {
        return setValueFormat(valueFormatName != null ? Palette.forChart(valueFormatName) : null);
    }

    public ChartBuilder<RecordType> setHeaderFactory(@Nullable2 ComponentFactory<JComponent, RecordType> headerFactory) {
        this.headerFactory = headerFactory;
        return this;
    }

    @Nullable2
    public TimelineSynchronizer<RecordType> getModel() {
        return model;
    }

    public ChartBuilder<RecordType> setModel(@Nullable2 TimelineSynchronizer<RecordType> model) {
        this.model = model;
        return this;
    }

    /** Takes raw label painter factories too (the trend editor's), as setLabelFactories does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ChartBuilder<RecordType> setSeriesFactories(@Nullable2 List<? extends ComponentFactory<? extends LabelPainter, ?>> seriesFactories) {
        this.seriesFactories = (List) seriesFactories;
        return this;
    }

    /** The label painter factories under the name GraphBuilder uses (raw LabelPainter): the series factories. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ChartBuilder<RecordType> setLabelFactories(@Nullable2 List<? extends ComponentFactory<? extends LabelPainter, ?>> labelFactories) {
        return setSeriesFactories((List) labelFactories);
    }

    /**
     * Replaces rather than appends: the builder's list is cleared and refilled with the given
     * painters in their order.
     */
    public ChartBuilder<RecordType> setPainters(@NotNull List<? extends Painter<TimelineCanvas<RecordType>>> painters) {
        if (painters == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.painters.clear();
        this.painters.addAll(painters);
        return this;
    }

    public ChartBuilder<RecordType> setToolbarFactory(@Nullable2 ComponentFactory<ActionGroup, RecordType> toolbarFactory) {
        this.toolbarFactory = toolbarFactory;
        return this;
    }

    public ChartBuilder<RecordType> setCursorEnabled(boolean cursorEnabled) {
        this.cursorEnabled = cursorEnabled;
        return this;
    }

    public ChartBuilder<RecordType> setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
        return this;
    }

    @NotNull
    public ChartBuilder<RecordType> setScrollBarShown(boolean scrollBarShown) {
        this.scrollBarShown = scrollBarShown;
        if (this == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return this;
    }

    public ChartBuilder<RecordType> setSelector(@Nullable2 TimeScale scaleSettings) {
        selector = scaleSettings;
        return this;
    }

    public ChartBuilder<RecordType> setMode(@NotNull Unit mode) {
        if (mode == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.mode = mode;
        return this;
    }


    public ChartBuilder<RecordType> setFooterFactory(ComponentFactory<JComponent, RecordType> footerFactory) {
        this.footerFactory = footerFactory;
        return this;
    }


    @NotNull
    public TimelinePanel<RecordType> createPanel() {
        return build();
    }

    @NotNull
    public TimelinePanel<RecordType> build() {
        // Kept in the field, so building twice from one builder gives two panels over the same
        // synchronizer.
        if (model == null) {
            model = new TimelineSynchronizer<>(store);
        }
        TimelinePanel<RecordType> timelinePanel = new TimelinePanel<>(model, mode);
        if (isHeaderShown()) {
            ConfiguratorPanel header = new ConfiguratorPanel(timelinePanel);
            this.header = header;
            // The layout is constructed before setLayout so that PinnedCornerLayout captures the
            // panel's existing layout as its delegate.
            timelinePanel.setLayout(new PinnedCornerLayout(timelinePanel, header));
            // Index 0 puts the header first among the children, which in Swing is the top of the
            // z-order, so it paints over the others; the current child count is passed as the
            // constraint.
            timelinePanel.add(header, Integer.valueOf(timelinePanel.getComponentCount()), 0);
        }
        if (startTime > 0) {
            timelinePanel.getAxisController().setStartTime(startTime);
        }
        if (seriesFactories != null) {
            ArrayList<LabelPainter<RecordType>> labels = new ArrayList<>(seriesFactories.size());
            seriesFactories.forEach(factory -> labels.add(factory.create(timelinePanel)));
            timelinePanel.setAnnotations(labels);
        }
        timelinePanel.setPainters(painters);
        if (toolbarFactory != null) {
            timelinePanel.setStyle(toolbarFactory.create(timelinePanel));
        }
        if (cursorEnabled) {
            // The forwarder passes mouse events from the viewport to the dragger.
            RecordRangeDragger<RecordType> dragger = new RecordRangeDragger<>(timelinePanel);
            ComponentMouseForwarder forwarder = new ComponentMouseForwarder();
            forwarder.setMouseConsumer(dragger::handleMouseEvent);
            forwarder.attach(timelinePanel.getViewport());
        }
        if (zoomEnabled) {
            // The canvas is captured in a local for the listener to focus.
            TimelineCanvas<RecordType> canvas = timelinePanel.getCanvas();
            MouseAdapter adapter = new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    SwingUtils2.focusComponent(canvas);
                }
            };
            timelinePanel.getCanvas().addMouseListener(adapter);
        }
        timelinePanel.setScaleSettings(selector);
        if (valueFormat != null) {
            timelinePanel.setTheme(valueFormat);
        }
        timelinePanel.setEmptyMessage(title);
        if (scrollBarShown) {
            // 0 is JScrollBar.HORIZONTAL; each arrow step moves by 10 units.
            JScrollBar scrollBar = new JScrollBar(0);
            scrollBar.setUnitIncrement(10);
            timelinePanel.setScrollBar(scrollBar);
        }
        // The content and overlay factories run last, after the other settings have been applied,
        // and each receives the panel being built.
        if (headerFactory != null) {
            timelinePanel.setContentComponent(headerFactory.create(timelinePanel));
        }
        if (footerFactory != null) {
            timelinePanel.setOverlayComponent(footerFactory.create(timelinePanel));
        }
        if (timelinePanel == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return timelinePanel;
    }


    @FunctionalInterface
    public interface ComponentFactory<ReturnType, RecordType> {
        ReturnType create(TimelinePanel<RecordType> panel);
    }
}
