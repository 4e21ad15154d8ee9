/*
 * Merges the events parsed from one or more log sources into a single parent-child tree and
 * derives the build's time span, result and per-log and per-host metrics from it. Callers add
 * sources with addLog and then call load. load parses every source, links events to parents across
 * logs, merges process events with their matching start events, drops events that no top event
 * reaches, and then fills the result, root event, tree and metrics. The getters only read what
 * load has filled in. Before load, the times are -1, the collections are empty and getTree reaches
 * Checks.fail.
 */
package com.alvero.youmonitor.index;

import com.alvero.util2.FileFilterSelection;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;
import com.alvero.util2.log.Log;
import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.ResultUtils;
import com.alvero.youmonitor.ant.AntBuild;
import com.alvero.youmonitor.events.EmptyEvent;
import com.alvero.youmonitor.events.EventSource;
import com.alvero.youmonitor.events.ProcessEvent;
import com.alvero.youmonitor.events.ProcessStartEvent;
import com.alvero.youmonitor.events.RunEvent;
import com.alvero.youmonitor.events.SystemInfo;
import com.alvero.youmonitor.gradle.GradleBuild;
import com.alvero.youmonitor.junit.JUnitMethod;
import com.alvero.youmonitor.timeseries.ReportEntry;
import com.alvero.youmonitor.timeseries.StatsSummary;
import com.alvero.youmonitor.timeseries.TimeSeriesBuilder;
import com.alvero.youmonitor.maven.MavenSessionEvent;
import com.alvero.youmonitor.parsing.LogParser;
import com.alvero.youmonitor.testng.TestMethodNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Build data loaded from one or several log files
 */
public class Build {

    @NotNull final  private String            sourceName;
    /**
     * Sources in the order they were added, and load parses them in this order.
     */
    @NotNull final  private ArrayList<LogSource> logs = new ArrayList<>();
    /**
     * Sum of parser.getLineCount() over the logs that load parsed; a log that fails to parse adds
     * nothing.
     */
    private long                totalBytes;

    /**
     * -1 means that no event has been seen yet; load replaces it with the earliest event start.
     */
    private long                startTime = -1;
    private long                endTime = -1;
    /**
     * Non-empty events plus each log's run event; after load it holds only reachable events,
     * sorted by visit order.
     */
    @NotNull final private ArrayList<MeasurableRecord> events = new ArrayList<>();
    /**
     * Run events keyed by log id; a repeated log id replaces the earlier entry.
     */
    @NotNull final private HashMap<String, RunEvent> processes = new HashMap<>();
    /**
     * Host info keyed by host id; the first log seen from a host supplies the entry.
     */
    @NotNull final private HashMap<String, SystemInfo> hosts = new HashMap<>();
    /**
     * Per-log metric summaries keyed by log id, filled at the end of load.
     */
    @NotNull final private HashMap<String, ReportEntry> eventMetrics = new HashMap<>();

    /**
     * Per-host summaries keyed by host id, each merged from the per-log summaries of that host's
     * processes.
     */
    @NotNull final private HashMap<String, ReportEntry> aggregateMetrics = new HashMap<>();

    @NotNull private BuildStatus result = BuildStatus.UNKNOWN;

    @NotNull private LoadState      state =  LoadState.NOT_LOADED;

    /**
     * Set only at the end of load.
     */
    @Nullable private LogStats   tree;

    @Nullable private EventSource rootEvent;

    /**
     * Kept positive by setFormatVersion; getRootName uses it as a fallback name.
     */
    private int formatVersion = 1;


    public Build(@NotNull String sourceName) {
        this.sourceName = sourceName;
    }

    @NotNull
    public final String getName() {
        return sourceName;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    @NotNull
    public ArrayList<? extends LogSource> getLogs() {
        return logs;
    }


    public void addLog(@NotNull LogSource source) {
        logs.add(source);
    }


    @NotNull
    public LoadState getState() {
        return state;
    }

    /**
     * Returns build result
     */
    @NotNull
    public final BuildStatus getResult() {
        return result;
    }

    public void setResult(@NotNull BuildStatus result) {
        this.result = result;
    }

    public final long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final long getEndTime() {
        return endTime;
    }

    public final long getDuration() {
        // Clamped at zero, so before load (both times -1) or with an end before the start the
        // duration is 0.
        return Math.max(0, getEndTime() - getStartTime());
    }

    public final long toOffset(long time) {
        // Offset from the build start: with start 1000, time 1250 gives 250.
        return time - getStartTime();
    }

    /**
     * Returns root node for build
     */
    @NotNull
    public LogStats getTree() {
        // Only load sets tree, so a call before load reaches Checks.fail.
        if (tree == null) {
            Checks.fail();
        }
        return tree;
    }


    @NotNull
    public final ArrayList<? extends MeasurableRecord> getEvents() {
        return events;
    }

    final void addEvents(@NotNull List<? extends MeasurableRecord> events) {
        // Appends as given, with no de-duplication or re-sorting.
        this.events.addAll(events);
    }

    public final int getFormatVersion() {
        return formatVersion;
    }

    public final void setFormatVersion(int value) {
        // Zero and negative versions are rejected.
        if (value <= 0) {
            Checks.fail();
        }
        formatVersion = value;
    }


    @Nullable
    public final RunEvent getProcess(@NotNull String logId) {
        return processes.get(logId);
    }

    /**
     * Returns all processes
     */
    @NotNull
    public final Collection<? extends RunEvent> getProcesses() {
        return processes.values();
    }

    @Nullable
    public final EventSource getRootEvent() {
        return rootEvent;
    }

    public final void setRootEvent(@Nullable EventSource rootEvent) {
        this.rootEvent = rootEvent;
    }

    @NotNull
    public final String getRootName() {
        final EventSource rootEvent = getRootEvent();
        if (rootEvent != null) {
            // Prefers the root event's description; with no root or an empty description it falls
            // back to "#" plus the format version, "#1" by default.
            final String name = rootEvent.describe2();
            if (!name.isEmpty()) {
                return name;
            }
        }
        return "#" + getFormatVersion();
    }

    @Nullable
    public final SystemInfo getThread(@NotNull String hostId) {
        return hosts.get(hostId);
    }

    @NotNull
    public final Collection<? extends SystemInfo> getThreads() {
        return hosts.values();
    }


    public final int getPid(@NotNull String logId) {
        final RunEvent pe = getProcess(logId);
        return pe == null ? -1 : pe.getPid();
    }


    @Nullable
    public final String getThreadName(@NotNull String logId, int threadId) {
        // -1 stands for no thread.
        if (threadId == -1) {
            return null;
        }
        String thread = null;
        final RunEvent pe = getProcess(logId);
        if (pe != null) {
            thread = pe.getString(threadId);
        }
        // An unnamed thread 1 becomes "Main"; any other unknown id gives null.
        if (thread == null && threadId == 1) {
            thread = "Main";
        }
        return thread;
    }


    @Nullable
    public ReportEntry getMetrics(@NotNull MeasurableRecord s) {
        // Start events never get metrics; every other event shares the single entry of its log id.
        return s instanceof ProcessStartEvent ? null : eventMetrics.get(s.getLogId());
    }


    @NotNull
    public final Collection<? extends ReportEntry> getAggregatedMetrics() {
        return aggregateMetrics.values();
    }


    @Nullable
    public final ReportEntry getAggregate(@NotNull String key) {
        return aggregateMetrics.get(key);
    }


    @Nullable
    public final StatsSummary getAggregateStats(@NotNull String key) {
        final ReportEntry s = getAggregate(key);
        return s == null ? null : s.getSummary();
    }


    /**
     * Returns events of the given type sorted from max-duration to min-duration
     */
    @NotNull
    public final <K extends MeasurableRecord> ArrayList<K> getEventsOfType(@NotNull Class<K> cls) {
        final ArrayList<K> result = new ArrayList<>();
        for (final MeasurableRecord event : getEvents()) {
            if (cls.isInstance(event)) {
                result.add(cls.cast(event));
            }
        }
        // Negating the comparison sorts by descending duration: durations 5, 20, 10 come out as
        // 20, 10, 5, and equal durations keep their order in events.
        result.sort((e1, e2) -> - MathUtils.compare(e1.getDuration(), e2.getDuration()));
        return result;
    }


    /**
     * Unlike getEventsOfType this neither copies nor sorts; the visitor sees matches in the order
     * of events.
     */
    public final <K extends MeasurableRecord> void forEachEvent(@NotNull Class<K> cls, @NotNull Consumer<? super K> visitor) {
        for (final MeasurableRecord event : getEvents()) {
            if (cls.isInstance(event)) {
                visitor.accept(cls.cast(event));
            }
        }
    }


    /**
     * Parses all logs and builds the event tree, the result and the metrics
     */
    public final void load() {
        // Repeated calls return at once after the first load has begun changing state.
        if (state != LoadState.NOT_LOADED) {
            return;
        }
        if (logs.size() == 0) {
            Checks.fail();
        }

        // Telemetry builders keyed by log id; they become metrics only after the tree and the time
        // bounds exist.
        final HashMap<String, TimeSeriesBuilder> metricBuilders = new HashMap<>();

        // Event-to-parent-id links and id-to-event lookups pooled over all logs, so a child can
        // find a parent that was parsed from another log.
        final HashMap<MeasurableRecord, String> parentIds = new HashMap<>();
        final HashMap<String, MeasurableRecord> allEvents = new HashMap<>();

        for (final LogSource log : logs) {
            final LogParser parser = new LogParser(log);
            try {
                parser.parse();
                totalBytes += parser.getLineCount();
            } catch (LogException e) {
                Log.warn("skipping incompatible log; id=" + log.getId() + "; message=" + e.getMessage());
                continue;
            } catch (Throwable e) {
                Log.error("Cannot read log; id=" + log.getId(), e);
                continue;
            }

            final RunEvent runEvent = parser.getRootEvent();
            // A log without a root event adds nothing to processes, hosts, metrics or events.
            if (runEvent == null) {
                Log.warn("skipping log without the root event; id=" + log.getId());
                continue;
            }

            {
                final SystemInfo hostThread = runEvent.host;
                hosts.putIfAbsent(hostThread.hostId, hostThread);
            }
            processes.put(log.getId(), runEvent);

            metricBuilders.put(log.getId(), parser.getTelemetry());

            for (final MeasurableRecord e : parser.getAllEvents()) {
                // Events with no parent from the parser hang under the root the parser finds for
                // them.
                if (e.parent == null) {
                    e.parent = parser.findRoot(e);
                }
                // Empty events are kept out of the list but may still sit in parent chains; the
                // loop below skips over them.
                if (!(e instanceof EmptyEvent)) {
                    events.add(e);
                }
            }
            // The run event is added after its log's other events.
            events.add(runEvent);

            parser.forEachEntry(allEvents::put);
            parser.forEachEventId(parentIds::put);
        }


        // A link by id overrides the parent set above only when the id resolves; otherwise the
        // earlier parent stays.
        for (final Map.Entry<MeasurableRecord, String> entry : parentIds.entrySet()) {
            final MeasurableRecord parent = allEvents.get(entry.getValue());
            if (parent != null) {
                entry.getKey().parent = parent;
            }
        }


        // Skip empty events in parent chains and collect process events
        final ArrayList<ProcessEvent> processes = new ArrayList<>();
        for (final MeasurableRecord e : events) {
            // Walks past chains of empty events: with A's parent Empty1, Empty1's parent Empty2
            // and Empty2's parent B, A ends up under B.
            while (e.parent instanceof EmptyEvent) {
                e.parent = e.parent.parent;
            }
            if (e instanceof ProcessEvent) {
                processes.add(((ProcessEvent) e));
            }
        }

        // A process event whose parent is a start event with the same PID takes over
        // the parent's times and place in the tree; the start event is dropped below
        final HashMap<ProcessStartEvent, ProcessEvent> duplicates = new HashMap<>();
        for (final ProcessEvent e : processes) {
            if (e.parent instanceof ProcessStartEvent) {
                final ProcessStartEvent startEvent = ((ProcessStartEvent) e.parent);
                // The merge needs matching PIDs; otherwise the start event stays in the tree as
                // the parent.
                if (e.pid == startEvent.pid) {
                    e.updateStartTime(startEvent.getStartTime());
                    e.updateEndTime(startEvent.getEndTime());
                    e.parent = startEvent.parent;
                    duplicates.put(startEvent, e);
                }
            }

            if (e instanceof ProcessStartEvent) {
                // Start events that are also in the process list get index -1.
                e.index = -1;
            }
        }

        // Reparent children of merged start events and remove those events
        for (final MeasurableRecord e : events) {
            final MeasurableRecord parent = e.parent;
            if (!(parent instanceof ProcessStartEvent)) {
                continue;
            }
            final ProcessEvent duplicate = duplicates.get(parent);
            if (duplicate == null) {
                continue;
            }
            e.parent = duplicate;
        }
        // Merged start events leave the list after their children have moved to the replacing
        // process event.
        events.removeAll(duplicates.keySet());


        // Attach events to their parents and compute the time bounds of the build
        for (final MeasurableRecord event : events) {
            if (event.parent != null) {
                // Attachment waits until every parent link above is final, so the child lists
                // match the final tree.
                event.addToParent();
            }
            final long start = event.getStartTime();
            // The first event sets each bound and later events widen it: spans 100–300 and 50–200
            // give start 50 and end 300.
            setStartTime(this.startTime != -1 ? Math.min(this.startTime, start) : start);

            final long end = event.getEndTime();
            endTime = endTime != -1 ? Math.max(endTime, end) : end;
        }

        // Throws a RuntimeException when there is no top event or when the walk revisits an event.
        verifyTree(events);

        ResultUtils.sortByVisitOrder(events);

        {
            // Remove events that are not reachable from a top event

            final ArrayList<MeasurableRecord> processed = new ArrayList<>();
            for (final MeasurableRecord e : events) {
                if (e.parent == null) {
                    // Each top event contributes its subtree in post-order, and every reachable
                    // event is reset and has its children trimmed.
                    collectReachable(e, processed);
                }
            }

            final int d = events.size() - processed.size();
            // The list is replaced only when something was dropped; the result is sorted again
            // because collection order is post-order.
            if (d > 0) {
                Log.info("Cleanup: removed " + d + " events");
                events.clear();
                events.addAll(processed);
                ResultUtils.sortByVisitOrder(events);
            }
        }

        EventSource rootEvent = null;

        for (final MeasurableRecord record : events) {
            // The root event is the first EventSource in visit order.
            if (rootEvent == null && record instanceof EventSource) {
                rootEvent = (EventSource) record;
            }
            final MeasurableRecord parent = record.parent;
            // Each record passes its closed state and its active or dirty state on to its direct
            // parent only.
            if ((record.attributes != null || record.closed) && parent != null) {
                parent.closed = true;
            }
            if ((record.active || record.dirty) && parent != null) {
                parent.active = false;
                parent.dirty = true;
            }
        }

        setRootEvent(rootEvent);

        computeResult();

        // state becomes LOADED before LogStats is built from this build.
        state = LoadState.LOADED;

        tree = new LogStats(this);

        {
            final HashMap<String, ArrayList<ReportEntry>> aggregates = new HashMap<>();

            for (final Map.Entry<String, TimeSeriesBuilder> entry : metricBuilders.entrySet()) {
                final String key = entry.getKey();
                final RunEvent process = getProcess(key);
                if (process == null) {
                    // Each builder key was stored along with a process under the same log id, so
                    // this lookup finds that process.
                    Checks.fail();
                }
                final String hostKey = process.host.hostId;
                final SystemInfo host = getThread(hostKey);
                // Without host info a single core is assumed.
                final int cores = host != null ? host.getCpuCount() : 1;

                final ReportEntry summary = ReportEntry.fromBuilder(entry.getValue(), getStartTime(), cores);
                // When fromBuilder returns null, that log gets no metrics and does not take part
                // in its host's aggregate.
                if (summary != null) {
                    eventMetrics.put(key, summary);
                    aggregates.computeIfAbsent(hostKey, k -> new ArrayList<>()).add(summary);
                }
            }

            for (final Map.Entry<String, ArrayList<ReportEntry>> entry : aggregates.entrySet()) {
                final String hostKey = entry.getKey();
                final SystemInfo host = getThread(hostKey);
                final int cores = host != null ? host.getCpuCount() : 1;

                // Each host's summaries are merged over the whole build span.
                final ReportEntry summary = ReportEntry.merge(entry.getValue(), getStartTime(), getEndTime(), cores);
                aggregateMetrics.put(hostKey, summary);
            }
        }
    }


    /**
     * Takes the status of the first {@link EventSource} found; otherwise the result is FAILED
     * when a build or test event has attributes, and SUCCESS when none has
     */
    final void computeResult() {
        final FileFilterSelection<BuildStatus> sourceStatus = new FileFilterSelection<>();
        // The fallback starts as SUCCESS and only turns to FAILED.
        final FileFilterSelection<BuildStatus> fallbackStatus = new FileFilterSelection<>(BuildStatus.SUCCESS);
        new EventTreeWalker() {
            @Override
            @NotNull
            protected WalkAction visit(@NotNull MeasurableRecord e) {
                if (e instanceof EventSource) {
                    sourceStatus.set(((EventSource) e).getEvent());
                    // The walk stops at the first EventSource, whose status then decides the
                    // result.
                    return WalkAction.BREAK;
                }
                if (e instanceof AntBuild || e instanceof GradleBuild || e instanceof JUnitMethod || e instanceof MavenSessionEvent || e instanceof TestMethodNode) {
                    if (e.attributes != null) {
                        fallbackStatus.set(BuildStatus.FAILED);
                    }
                    // The children of build and test nodes are not visited; only the node's own
                    // attributes count.
                    return WalkAction.NEXT_SIBLING;
                }
                return WalkAction.CONTINUE;
            }
        }.walkEvents(events);
        // The status of an event source wins over the fallback whenever one was found.
        if (sourceStatus.get() != null) {
            result = sourceStatus.get();
        } else {
            result = fallbackStatus.getOrDefault();
        }
    }


    private static void verifyTree(@NotNull ArrayList<MeasurableRecord> events) {
        // An empty list passes, and otherwise at least one event must have no parent.
        if (events.isEmpty()) {
            return;
        }
        boolean found = false;
        for (final MeasurableRecord event : events) {
            if (event.parent == null) {
                found = true;
                break;
            }
        }
        if (!found) {
            throw new RuntimeException("no top event");
        }

        final HashSet<MeasurableRecord> visited = new HashSet<>();

        new EventTreeWalker() {
            @Override
            @NotNull
            protected WalkAction visit(@NotNull MeasurableRecord e) {
                // An event reached a second time in the walk is reported as a cycle.
                if (visited.contains(e)) {
                    throw new RuntimeException("cycle with " + e);
                }
                visited.add(e);
                return WalkAction.CONTINUE;
            }
        }.walkEvents(events);
    }


    private void collectReachable(@NotNull MeasurableRecord e, @NotNull ArrayList<MeasurableRecord> processed) {
        // Each event is reset and has its children trimmed before its children are visited, and it
        // is added after them (post-order): a root R with one child C gives [C, R].
        e.reset();
        e.trimChildren();

        for (final MeasurableRecord child : e.getChildren()) {
            collectReachable(child, processed);
        }
        processed.add(e);
    }
}
