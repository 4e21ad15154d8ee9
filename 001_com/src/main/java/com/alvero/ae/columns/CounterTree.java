/*
 * Builds and maintains a browsable tree of counter charts from the counter definitions of a
 * profiling session. updateSnapshot reads every definition that passes the record filter and files
 * it under group nodes that follow its path. It then adds one or more CounterNode leaves, each
 * holding a SampleView registered in recordMap with a source that reads that counter's frame by
 * id. After adding, it walks the whole tree to set each leaf's visibility from whether its samples
 * are empty and to invalidate group caches. The AbstractListModel overrides at the end expose
 * rootNode's children and their descendants to the list model. The filter and the includeCommitted
 * flag only shape definitions added after they are set, because a definition whose guid is already
 * present is skipped.
 */
package com.alvero.ae.columns;

import com.google.protobuf.ProtocolStringList;
import com.alvero.actions.ExportViewAction;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.chart.format.ByteFormat;
import com.alvero.ui.chart.format.CountFormat;
import com.alvero.ui.chart.format.DurationFormat;
import com.alvero.ui.chart.format.PercentFormat;
import com.alvero.ae.chart.CopyValuesAction;
import com.alvero.ae.chart.SampleSource;
import com.alvero.ae.chart.SampleView;
import com.alvero.ae.chart.SamplesController;
import com.alvero.ae.chart.SeriesBuilder;
import com.alvero.ae.chart.TimelineView;
import com.alvero.ae.chart.ValueFunction;
import com.alvero.ae.chart.ViewBuilder;
import com.alvero.ae.chart.ViewMode;
import com.alvero.ae.counter.Axis;
import com.alvero.ae.counter.AxisFactory;
import com.alvero.ae.tree.AbstractListModel;
import com.alvero.ae.treetable.Palette;
import com.alvero.injection.ServiceComponent;
import com.alvero.protocol.generated.AbsoluteCounterDefinitionProto;
import com.alvero.protocol.generated.CounterDefinitionRecordProto;
import com.alvero.protocol.generated.CounterRecordProto;
import com.alvero.protocol.generated.CounterUnit;
import com.alvero.protocol.generated.MemoryPoolCounterProto;
import com.alvero.protocol.generated.MetricType;
import com.alvero.protocol.generated.ResourceCounterProto;
import com.alvero.snapshot.CounterDefinitionTable;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;
import com.alvero.ui.PopupMenus;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

import javax.swing.KeyStroke;

public final class CounterTree extends AbstractListModel
{
    /**
     * Captions shared by several uses: each one is the node caption, the series name and the
     * suffix passed to AxisFactory.pathWithSuffix for the legend.
     */
    @NotNull public static final String callsPerSecond = "Calls per second";
    @NotNull public static final String averageCallDuration = "Average call duration";
    @NotNull public static final String committedMemory = "Committed memory";
    @NotNull public static final String usedMemory = "Used memory";
    @NotNull public static final String maxCallDuration = "Max call duration";
    @NotNull public static final String remainOpened = "Remain opened";
    @NotNull public static final String averageLifetime = "Average lifetime";
    @NotNull public static final String openPerSecond = "Open per second";

    @NotNull private final Observable<ProfilingSession> snapshots;
    @NotNull private final ServiceComponent settings;
    /**
     * Starts as the default session and is replaced on each updateSnapshot; cpuCountSupplier and
     * the max-duration label provider read this field when they run, not when they were built.
     */
    @NotNull private ProfilingSession snapshot = ProfilingSession.getDefault();
    /**
     * Holds the tree itself; it is never handed to the list model, only its children are (see
     * rootChildren).
     */
    @NotNull private final GroupNode rootNode;
    /**
     * Registry pairing each SampleView with its SampleSource; updateSnapshot looks sources up here
     * by view, so every view built below must be attached before the next update.
     */
    @NotNull private final SamplesController<ProfilingSession, CounterRecordProto> recordMap = new SamplesController<>();

    /**
     * Defaults to accepting every definition; consulted once per definition in updateSnapshot.
     */
    @NotNull private Predicate<CounterDefinitionRecordProto> recordFilter = Utils.alwaysTrue();
    /**
     * Read in memoryPoolNodes, so it only affects memory pools added after it changes.
     */
    private boolean includeCommitted = true;

    public CounterTree(@NotNull ServiceComponent settings, @NotNull Observable<ProfilingSession> snapshots)
    {
        // The list model starts with an empty element array; real elements come from
        // newElementArray once nodes exist.
        super(Item.EMPTY);
        this.rootNode = new GroupNode("root");
        this.settings = settings;
        this.snapshots = snapshots;
    }

    @NotNull
    public SamplesController<ProfilingSession, CounterRecordProto> getRecordMap()
    {
        return this.recordMap;
    }

    @NotNull
    public SamplesController<ProfilingSession, CounterRecordProto> getSamplesController() { return getRecordMap(); }

    /** Whether the chart window keeps following new samples (the samples' auto scale). */
    public void setRefreshing(boolean refreshing)
    {
        recordMap.setAutoScaleEnabled(refreshing);
    }

    @NotNull
    public ProfilingSession getSnapshot()
    {
        return snapshot;
    }

    /**
     * Adds nodes for new definitions, then refreshes visibility for every counter node, including
     * nodes added by earlier snapshots.
     */
    public void updateSnapshot(@NotNull ProfilingSession snapshot)
    {
        // Stored first so that suppliers and label providers which read the field see the new
        // session.
        this.snapshot = snapshot;
        CounterDefinitionTable table = snapshot.getSampleTable();
        int count = table.getCount();

        for (int i = 0; i < count; ++i)
        {
            CounterDefinitionRecordProto proto = table.getRecord(i);
            if (recordFilter.test(proto))
            {
                addRecord(proto);
            }
        }

        // Pre-order walk from the root, so a group is handled before its children.
        visit(rootNode, item ->
        {
            if (item instanceof CounterNode)
            {
                CounterNode node = (CounterNode) item;
                SampleView<CounterRecordProto> view = node.getRecordSource();
                // Assumes every CounterNode view was attached to recordMap when its node was
                // built.
                SampleSource<ProfilingSession, CounterRecordProto> source = recordMap.getSampleSource(view);
                Axis<CounterRecordProto> samples = source.supplySamples(snapshot);

                // Stays true only when every overlay's empty checker reports empty; with no
                // overlays it also stays true.
                boolean allEmpty = true;
                for (SeriesBuilder<CounterRecordProto> builder : view.getOverlays())
                {
                    if (!builder.getEmptyChecker().isEmpty(samples))
                    {
                        allEmpty = false;
                        break;
                    }
                }

                // The flag is passed as computed, with no further processing here.
                node.setVisible2(allEmpty);
            }
            else if (item instanceof GroupNode)
            {
                GroupNode group = (GroupNode) item;
                // Groups may have gained children during the add loop above, so their cached state
                // is dropped.
                group.invalidateCache();
            }
        });
    }

    public void setFilter(@NotNull Predicate<CounterDefinitionRecordProto> recordFilter)
    {
        setRecordFilter(recordFilter);
    }

    public void loadSnapshot(@NotNull ProfilingSession snapshot)
    {
        updateSnapshot(snapshot);
    }

    public SamplesController<ProfilingSession, CounterRecordProto> getSampleSource() { return getRecordMap(); }

    public void setRecordFilter(@NotNull Predicate<CounterDefinitionRecordProto> recordFilter)
    {
        this.recordFilter = recordFilter;
    }

    public void setIncludeCommitted(boolean includeCommitted)
    {
        this.includeCommitted = includeCommitted;
    }

    /**
     * Places one definition in the tree: resolves or creates its group chain, skips it if its guid
     * already sits in that group, then appends the nodes for its kind.
     */
    private void addRecord(@NotNull CounterDefinitionRecordProto proto)
    {
        ProtocolStringList path = proto.getPathList();
        ArrayList<String> groups = new ArrayList<>(path.size());
        // Call, memory-pool and resource definitions use their whole path as groups, because their
        // leaves are named by fixed captions rather than by a path element.
        if (proto.hasCall() || proto.hasMemoryPool() || proto.hasResource())
        {
            groups.addAll(path);
        }
        else if (proto.hasAbsolute())
        {
            // group by all path elements except the last one
            int pathSize = path.size();
            // An empty path adds no groups, so the node lands directly under rootNode; for a path
            // of a, b, c the groups are a and b.
            if (pathSize > 0)
            {
                groups.addAll(path.subList(0, pathSize - 1));
            }
        }
        else
        {
            // Definitions of any other kind stop the whole update with this exception.
            throw new UnexpectedValueException(proto);
        }

        GroupNode parent = rootNode;
        for (String groupName : groups)
        {
            parent = childGroup(parent, groupName);
        }

        String counterId = proto.getGuid();
        // Duplicate check only scans the final group; one match is enough to skip, since every
        // node built from a definition carries that definition's guid.
        for (Item item : parent.getChildren())
        {
            if (item instanceof CounterNode)
            {
                CounterNode node = (CounterNode) item;
                if (node.getGuid().equals(counterId))
                {
                    // already added
                    return;
                }
            }
        }

        // The kind checks repeat the order used above, so the node kind matches the grouping rule
        // that was applied.
        if (proto.hasCall())
        {
            parent.getChildren().addAll(callNodes(proto));
        }
        else if (proto.hasMemoryPool())
        {
            parent.getChildren().addAll(memoryPoolNodes(proto));
        }
        else if (proto.hasResource())
        {
            parent.getChildren().addAll(resourceNodes(proto));
        }
        else
        {
            parent.getChildren().add(counterNode(proto));
        }
    }

    /**
     * Builds a view from the default builder with one overlay and a palette derived from the
     * legend text, then gives its chart a popup menu with copy and export actions.
     */
    @NotNull
    private SampleView<CounterRecordProto> createSampleView(@NotNull ViewMode mode, @NotNull String legendText, @NotNull SeriesBuilder<CounterRecordProto> builder)
    {
        // Raw type, so the chained setters return unchecked values that are assigned to the typed
        // return.
        SampleView view = ViewBuilder.createDefault()
                .build()
                .setMode(mode)
                .setOverlays(List.of(builder))
                .setTheme(Palette.forChart(legendText));
        TimelineView chart = view.getChart();
        ExportViewAction exportAction = new ExportViewAction(settings.mainFrame(),
                settings.preferences(), settings.fileChooser(), settings.notifications());
        // The cast selects the KeyStroke overload of setAccelerator for the null argument.
        exportAction.setAccelerator((KeyStroke) null);
        PopupMenus.attach(chart,
                new CopyValuesAction(view),
                exportAction);
        return view;
    }

    /**
     * Builds three leaves for a call counter (calls per second, average duration and max
     * duration); all three share one sample source and the definition's guid.
     */
    @NotNull
    private Collection<? extends Item> callNodes(@NotNull CounterDefinitionRecordProto proto)
    {
        String guid = proto.getGuid();
        SampleSource<ProfilingSession, CounterRecordProto> sampleSource = sampleSourceFor(proto);
        List<Item> result = new ArrayList<>(3);

        {
            String legendText = AxisFactory.pathWithSuffix(proto, callsPerSecond);
            HeaderPanel headerPanel = HeaderPanel.create().withText(legendText);
            SeriesBuilder<CounterRecordProto> callsPerSecondSeries = callsPerSecondSeries(callsPerSecond);
            // Rates use the per-second count format, while both duration charts below use
            // nanosecond mode with the duration format.
            SampleView<CounterRecordProto> view = createSampleView(ViewMode.NUMBER_PER_SEC, legendText, callsPerSecondSeries)
                    .setModel(CountFormat.instance.perSecond());
            recordMap.attach(view, sampleSource);
            result.add(new CounterNode(guid, callsPerSecond, headerPanel, view));
        }

        {
            String legendText = AxisFactory.pathWithSuffix(proto, averageCallDuration);
            // Only the average-duration header gets a live label, built over the snapshots stream
            // and the same sample source as the chart.
            HeaderPanel headerPanel = HeaderPanel.create()
                    .withText(legendText)
                    .withComponent(ObservedLabel.create(snapshots, sampleSource, AxisFactory.averageDurationLabeler()));
            SeriesBuilder<CounterRecordProto> averageCallDurationSeries = averageDurationSeries(averageCallDuration);
            SampleView<CounterRecordProto> view = createSampleView(ViewMode.NS, legendText, averageCallDurationSeries)
                    .setModel(DurationFormat.instance);
            recordMap.attach(view, sampleSource);
            result.add(new CounterNode(guid, averageCallDuration, headerPanel, view));
        }

        {
            String legendText = AxisFactory.pathWithSuffix(proto, maxCallDuration);
            HeaderPanel headerPanel = HeaderPanel.create().withText(legendText);
            SeriesBuilder<CounterRecordProto> maxCallNsSeries = maxDurationSeries(maxCallDuration);
            SampleView<CounterRecordProto> view = createSampleView(ViewMode.NS, legendText, maxCallNsSeries)
                    .setModel(DurationFormat.instance);
            recordMap.attach(view, sampleSource);
            result.add(new CounterNode(guid, maxCallDuration, headerPanel, view));
        }

        return result;
    }

    /**
     * Builds three leaves for a resource counter (open count, average lifetime and opens per
     * second), all on one shared sample source.
     */
    @NotNull
    private Collection<? extends Item> resourceNodes(@NotNull CounterDefinitionRecordProto proto)
    {
        String guid = proto.getGuid();
        SampleSource<ProfilingSession, CounterRecordProto> sampleSource = sampleSourceFor(proto);
        List<Item> result = new ArrayList<>(3);

        {
            String legendText = AxisFactory.pathWithSuffix(proto, remainOpened);
            HeaderPanel headerPanel = HeaderPanel.create().withText(legendText);
            SeriesBuilder<CounterRecordProto> series = remainOpenedSeries(remainOpened);
            // Open count and opens per second both use NUMBER mode; only the format differs, with
            // the rate using the per-second format.
            SampleView<CounterRecordProto> view = createSampleView(ViewMode.NUMBER, legendText, series)
                    .setModel(CountFormat.instance);
            recordMap.attach(view, sampleSource);
            result.add(new CounterNode(guid, remainOpened, headerPanel, view));
        }

        {
            String legendText = AxisFactory.pathWithSuffix(proto, averageLifetime);
            HeaderPanel headerPanel = HeaderPanel.create().withText(legendText);
            SeriesBuilder<CounterRecordProto> series = averageLifetimeSeries(averageLifetime);
            SampleView<CounterRecordProto> view = createSampleView(ViewMode.NS, legendText, series)
                    .setModel(DurationFormat.instance);
            recordMap.attach(view, sampleSource);
            result.add(new CounterNode(guid, averageLifetime, headerPanel, view));
        }

        {
            String legendText = AxisFactory.pathWithSuffix(proto, openPerSecond);
            HeaderPanel headerPanel = HeaderPanel.create().withText(legendText);
            SeriesBuilder<CounterRecordProto> series = openPerSecondSeries(openPerSecond);
            SampleView<CounterRecordProto> view = createSampleView(ViewMode.NUMBER, legendText, series)
                    .setModel(CountFormat.instance.perSecond());
            recordMap.attach(view, sampleSource);
            result.add(new CounterNode(guid, openPerSecond, headerPanel, view));
        }

        return result;
    }

    /**
     * Reads the CPU count from whichever session is current when the supplier is called, so rate
     * series follow snapshot changes.
     */
    @NotNull
    private IntSupplier cpuCountSupplier()
    {
        return () -> snapshot.getProperties().getCpuCount();
    }

    /**
     * Builds the single leaf for an absolute counter, or for one of three CPU time counters
     * matched by exact guid, which are shown as percentages using the CPU count.
     */
    @NotNull
    private CounterNode counterNode(@NotNull CounterDefinitionRecordProto proto)
    {
        String legendText = AxisFactory.fullPath(proto);
        HeaderPanel headerPanel = HeaderPanel.create().withText(legendText);
        String guid = proto.getGuid();
        SampleSource<ProfilingSession, CounterRecordProto> sampleSource = sampleSourceFor(proto);

        SampleView view;
        // These guid checks come before the absolute branch, so the CPU counters take the
        // percentage path even if they also carry an absolute definition.
        if ("alvero.cpu.process.total.ns".equals(guid))
        {
            headerPanel.withComponent(ObservedLabel.create(snapshots, sampleSource, AxisFactory.cpuUsageLabeler()));
            view = createSampleView(ViewMode.PERCENT, legendText, AxisFactory.rateSeries(proto, cpuCountSupplier()))
                    .setModel(PercentFormat.instance);
        }
        else if ("alvero.cpu.process.kernel.ns".equals(guid))
        {
            headerPanel.withComponent(ObservedLabel.create(snapshots, sampleSource, AxisFactory.cpuUsageLabeler()));
            view = createSampleView(ViewMode.PERCENT, legendText, AxisFactory.rateSeries(proto, cpuCountSupplier()))
                    .setModel(PercentFormat.instance)
                    .setTheme(Palette.forChart(legendText));
        }
        else if ("alvero.cpu.system.total.ns".equals(guid))
        {
            headerPanel.withComponent(ObservedLabel.create(snapshots, sampleSource, AxisFactory.cpuUsageLabeler()));
            view = createSampleView(ViewMode.PERCENT, legendText, AxisFactory.rateSeries(proto, cpuCountSupplier()))
                    .setModel(PercentFormat.instance)
                    .setTheme(Palette.forChart(legendText));
        }
        else if (proto.hasAbsolute())
        {
            AbsoluteCounterDefinitionProto absolute = proto.getAbsolute();
            MetricType metricType = absolute.getMetricType();
            CounterUnit unit = absolute.getUnit();

            // Monotonic counters are charted as change over time, gauges as their raw values; any
            // other metric type throws.
            switch (metricType)
            {
                case METRIC_TYPE_MONOTONIC:
                {
                    switch (unit)
                    {
                        case COUNTER_UNIT_BYTE:
                        case COUNTER_UNIT_NUMBER:
                        {
                            // Byte and number counters get a header label from
                            // AxisFactory.totalLabeler and a per-second view mode and format
                            // derived from the unit.
                            headerPanel.withComponent(ObservedLabel.create(snapshots, sampleSource, AxisFactory.totalLabeler(proto)));
                            view = createSampleView(AxisFactory.toDisplayUnit(unit).perSecond(), legendText, AxisFactory.scaledSeries(proto))
                                    .setModel(AxisFactory.formatterFor(unit).perSecond());
                            break;
                        }

                        case COUNTER_UNIT_NS:
                        {
                            // Nanosecond monotonic counters get a zero-based series in NS mode,
                            // with no extra header label.
                            view = createSampleView(ViewMode.NS, legendText, AxisFactory.zeroBasedSeries(proto))
                                    .setModel(AxisFactory.formatterFor(unit));
                            break;
                        }

                        default:
                        {
                            throw new UnexpectedValueException(unit);
                        }
                    }
                    break;
                }
                case METRIC_TYPE_GAUGE:
                {
                    // Gauges keep the unit's own display mode and format, without the per-second
                    // conversion.
                    view = createSampleView(AxisFactory.toDisplayUnit(unit), legendText, AxisFactory.absoluteSeries(proto))
                            .setModel(AxisFactory.formatterFor(unit));
                    break;
                }
                default:
                {
                    throw new UnexpectedValueException(metricType);
                }
            }
        }
        else
        {
            // Reached only for a definition that is neither a CPU guid nor absolute; addRecord
            // sends call, pool and resource kinds elsewhere.
            throw new UnexpectedValueException(proto);
        }

        recordMap.attach(view, sampleSource);
        // The node caption is the path element produced by AxisFactory.lastPathElement, matching
        // the grouping in addRecord that leaves that element out.
        return new CounterNode(guid, AxisFactory.lastPathElement(proto), headerPanel, view);
    }

    /**
     * Builds one memory-pool leaf charting the long that valueFunction extracts, with two header
     * labels: the last extracted value and the pool's max size looked up by definition id.
     */
    @NotNull
    private Item memoryPoolNode(@NotNull CounterDefinitionRecordProto proto,
                                @NotNull String caption, @NotNull ToLongFunction<MemoryPoolCounterProto> valueFunction)
    {
        String legendText = AxisFactory.pathWithSuffix(proto, caption);

        SampleSource<ProfilingSession, CounterRecordProto> sampleSource = sampleSourceFor(proto);
        HeaderPanel headerPanel = HeaderPanel.create()
                .withText(legendText)
                .withComponent(ObservedLabel.create(snapshots, sampleSource, AxisFactory.lastValueLabel(valueFunction)))
                .withComponent(ObservedLabel.create(snapshots, sampleSource, AxisFactory.maxSizeLabel(proto.getId())));

        SeriesBuilder<CounterRecordProto> series = AxisFactory.memoryPoolSeries(caption, valueFunction);

        SampleView view = createSampleView(ViewMode.BYTE, legendText, series)
                .setModel(ByteFormat.instance);

        recordMap.attach(view, sampleSource);
        return new CounterNode(proto.getGuid(), caption, headerPanel, view);
    }

    @NotNull
    private Collection<? extends Item> memoryPoolNodes(@NotNull CounterDefinitionRecordProto proto)
    {
        // Used memory is built first; when committed is included it is listed first, so the tree
        // shows committed above used.
        Item usedDefinition = memoryPoolNode(proto, usedMemory, MemoryPoolCounterProto::getUsed);
        return this.includeCommitted
                ? List.of(
                memoryPoolNode(proto, committedMemory, MemoryPoolCounterProto::getCommitted),
                usedDefinition)
                : List.of(usedDefinition);
    }

    /**
     * Finds a direct child group by exact name or creates and appends one; counter leaves with the
     * same name are ignored, so a group and a leaf may share a name.
     */
    @NotNull
    private GroupNode childGroup(@NotNull GroupNode parent, @NotNull String groupName)
    {
        for (Item child : parent.getChildren())
        {
            if (child instanceof GroupNode)
            {
                GroupNode node = (GroupNode) child;
                if (node.getName().equals(groupName))
                {
                    return node;
                }
            }
        }

        GroupNode groupNode = new GroupNode(groupName);
        parent.getChildren().add(groupNode);
        return groupNode;
    }

    /**
     * Top-level elements of the list model: the children of rootNode, copied into a new array.
     */
    @NotNull
    protected Item[] rootChildren()
    {
        return rootNode.getChildren().toArray(Item.EMPTY);
    }

    /**
     * Groups return a copy of their children and counter nodes are leaves; any other Item subtype
     * throws.
     */
    @NotNull
    protected Item[] childrenOf(@NotNull Item item)
    {
        if (item instanceof GroupNode)
        {
            GroupNode group = (GroupNode) item;
            return group.getChildren().toArray(Item.EMPTY);
        }
        else if (item instanceof CounterNode)
        {
            return Item.EMPTY;
        }

        throw new UnexpectedValueException(item);
    }

    /**
     * The lambda captures the definition and reads the frame by its id from whatever session it is
     * given, so one source serves every later snapshot.
     */
    @NotNull
    private static SampleSource<ProfilingSession, CounterRecordProto> sampleSourceFor(@NotNull CounterDefinitionRecordProto proto)
    {
        return session -> session.getFrame(proto.getId());
    }

    /**
     * Calls-per-second series: reads the call count and converts it to a rate multiplied by 1000
     * and rounded, so a rate of 0.25 becomes 250.
     */
    @NotNull
    private static SeriesBuilder<CounterRecordProto> callsPerSecondSeries(@NotNull String caption)
    {
        ValueFunction<CounterRecordProto> readCallCount = (samples, i) ->
        {
            CounterRecordProto record = samples.get(i);
            // Fails for any record that carries no call counter, so these series must only be fed
            // frames of call definitions.
            Preconditions2.requireTrue(record.hasCallCounter());
            return record.getCallCounter().getCount();
        };

        return SeriesBuilder.<CounterRecordProto>create()
                .setName(caption)
                .setValueFunction(readCallCount.rate().scale(1000.0).rounded())
                .setEmptyChecker(CounterEmptyCheck.INSTANCE)
        ;
    }

    @NotNull
    private static SeriesBuilder<CounterRecordProto> averageDurationSeries(@NotNull String caption)
    {
        return SeriesBuilder.<CounterRecordProto>create()
                .setName(caption)
                .setValueFunction(AxisFactory.averageDurationValues())
                .setEmptyChecker(CounterEmptyCheck.INSTANCE);
    }

    /**
     * Not static because its label provider reads the snapshot field, resolving the slowest call's
     * detail string id in the event table of the session current at label time.
     */
    @NotNull
    private SeriesBuilder<CounterRecordProto> maxDurationSeries(@NotNull String caption)
    {
        ValueFunction<CounterRecordProto> readMaxDuration = (samples, i) ->
        {
            CounterRecordProto record = samples.get(i);
            Preconditions2.requireTrue(record.hasCallCounter());
            return record.getCallCounter().getMaxDurationNs();
        };

        return SeriesBuilder.<CounterRecordProto>create()
                .setName(caption)
                .setValueFunction(readMaxDuration)
                .setLabelProvider((samples, i) ->
                {
                    // No hasCallCounter check here, unlike the value function that reads the same
                    // sample.
                    int eventId = samples.get(i).getCallCounter().getMaxCallDetailStrId();
                    return snapshot.getEventTable().getRecord(eventId);
                })
                .setEmptyChecker(CounterEmptyCheck.INSTANCE)
        ;
    }

    /**
     * Open-resource series: open count minus close count, floored at zero, so 7 opens and 5 closes
     * give 2 while 5 opens and 7 closes give 0.
     */
    @NotNull
    private static SeriesBuilder<CounterRecordProto> remainOpenedSeries(@NotNull String caption)
    {
        ValueFunction<CounterRecordProto> remainOpen = (samples, i) ->
        {
            CounterRecordProto record = samples.get(i);
            Preconditions2.requireTrue(record.hasResourceCounter());
            ResourceCounterProto resourceCount = record.getResourceCounter();
            return Math.max(0, resourceCount.getOpenCount() - resourceCount.getCloseCount());
        };

        return SeriesBuilder.<CounterRecordProto>create()
                .setName(caption)
                .setValueFunction(remainOpen)
                .setEmptyChecker(ResourceCountEmptyCheck.RESOURCE_COUNT);
    }

    /**
     * Average-lifetime series: total closed age in nanoseconds divided by the close count, in
     * integer division, so 3,000,000 ns over 3 closes gives 1,000,000 ns.
     */
    @NotNull
    private static SeriesBuilder<CounterRecordProto> averageLifetimeSeries(@NotNull String caption)
    {
        ValueFunction<CounterRecordProto> averageLifetime = (samples, i) ->
        {
            CounterRecordProto record = samples.get(i);
            Preconditions2.requireTrue(record.hasResourceCounter());
            ResourceCounterProto resourceCount = record.getResourceCounter();

            long closeCount = resourceCount.getCloseCount();
            // A zero close count would divide by zero, so such samples chart as 0.
            if (closeCount <= 0)
            {
                return 0;
            }

            com.alvero.protocol.generated.Duration closedSumAgeDuration = resourceCount.getClosedSumAgeDuration();
            return AxisFactory.toNanos(closedSumAgeDuration) / closeCount;
        };

        return SeriesBuilder.<CounterRecordProto>create()
                .setName(caption)
                .setValueFunction(averageLifetime)
                .setEmptyChecker(ResourceCountEmptyCheck.RESOURCE_COUNT);
    }

    /**
     * Opens-per-second series: the open count turned into a rate with the same times-1000 scaling
     * and rounding as calls per second.
     */
    @NotNull
    private static SeriesBuilder<CounterRecordProto> openPerSecondSeries(@NotNull String caption)
    {
        ValueFunction<CounterRecordProto> openCount = (samples, i) ->
        {
            CounterRecordProto record = samples.get(i);
            Preconditions2.requireTrue(record.hasResourceCounter());
            return record.getResourceCounter().getOpenCount();
        };

        return SeriesBuilder.<CounterRecordProto>create()
                .setName(caption)
                .setValueFunction(openCount.rate().scale(1000.0).rounded())
                .setEmptyChecker(ResourceCountEmptyCheck.RESOURCE_COUNT);
    }

    /**
     * Only top-level elements expand by default; deeper groups stay collapsed.
     */
    public boolean shouldExpand(@NotNull Item item, int depth)
    {
        return depth == 0;
    }

    /**
     * Recursive pre-order walk: the consumer sees a group before its children, and leaves end the
     * recursion.
     */
    private void visit(@NotNull Item from, @NotNull Consumer<Item> consumer)
    {
        consumer.accept(from);
        if (from instanceof GroupNode)
        {
            GroupNode group = (GroupNode) from;
            for (Item child : group.getChildren())
            {
                visit(child, consumer);
            }
        }
    }

    /**
     * Sets the visibility of source and all of its descendants from ctx, which must be a Boolean
     * or the cast throws, and then notifies listeners about source.
     */
    public void processExtra(@NotNull Item source, int pathKey, @NotNull Object ctx)
    {
        visit(source, item -> item.setVisible((Boolean) ctx));
        fireElementAdded(source);
    }

    /**
     * Changes visibility on the whole tree, rootNode included, without firing any model event.
     */
    public void setAllVisible(boolean visible)
    {
        visit(rootNode, item -> item.setVisible(visible));
    }

    /**
     * Bridge from the untyped model API; any element that is not an Item makes the cast throw.
     */
    @Override
    public void processExtra(@NotNull Object element, int pathKey, @NotNull Object extra)
    {
        processExtra((Item) element, pathKey, extra);
    }

    @Override
    public boolean shouldExpand(@NotNull Object node, int depth)
    {
        return shouldExpand((Item) node, depth);
    }

    /**
     * The untyped model asks for children through here, so a non-Item element throws on the cast
     * and an unknown Item subtype throws in childrenOf.
     */
    @Override
    @NotNull
    protected Object[] getDefaultChildren(@NotNull Object element)
    {
        return childrenOf((Item) element);
    }

    @Override
    @NotNull
    protected Object[] newElementArray()
    {
        return rootChildren();
    }
}
