/*
 * Builds an in-memory model of one build from one or more parsed event logs, and answers queries
 * about its events, processes, hosts and telemetry. Callers add logs with addLog and then call
 * load once. load parses each log and resolves parent links, including links that cross logs. It
 * then folds process-start events into the process entries that took them over, and computes the
 * time range. It drops events not reachable from a top event, picks the root event, derives the
 * status and builds per-log and per-host telemetry timelines. Queries such as getEventTree and the
 * stats lookups only return loaded data after load has finished.
 */
package com.alvero.youmonitor.eventdata;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.ag.log.Logger2;
import com.alvero.support.TimerHolder;
import com.alvero.support.Utils;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.TestResultUtils;
import com.alvero.youmonitor.ant.AntBuildEvent;
import com.alvero.youmonitor.chart.MetricStatistics;
import com.alvero.youmonitor.chart.SampleTable;
import com.alvero.youmonitor.chart.Timeline;
import com.alvero.youmonitor.eventlogui.MavenSession;
import com.alvero.youmonitor.events.EmptyEvent;
import com.alvero.youmonitor.events.EventSource;
import com.alvero.youmonitor.events.ProcessEntry;
import com.alvero.youmonitor.events.ProcessStartEvent;
import com.alvero.youmonitor.events.RunEvent;
import com.alvero.youmonitor.events.SystemInfo;
import com.alvero.youmonitor.gradle.GradleBuild;
import com.alvero.youmonitor.junit.JUnitMethod;
import com.alvero.youmonitor.parsing.EventLogParser;
import com.alvero.youmonitor.testng.TestMethodBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import static com.alvero.annotations.Preconditions2.requireNonEmpty;
import static com.alvero.annotations.Preconditions2.requireNonNull;
import static com.alvero.annotations.Preconditions2.requirePositive;
import static java.lang.Math.max;
import static java.lang.Math.min;

/**
 * Represents the information about the build.
 */
public class BuildInfo {
  /**
   * Moves from NOT_LOADED to LOADED at the end of load; any state other than NOT_LOADED makes
   * later load calls return at once.
   */
  @NotNull
  private LoadState loadState = LoadState.NOT_LOADED;
  @NotNull
  private final String logId;
  @NotNull
  private final ArrayList<LogSource> logs = new ArrayList<>();
  /**
   * Sum of the parsers' event counts across all logs that parsed, not a byte count taken from the
   * shown code.
   */
  private long totalBytes;
  /**
   * Both bounds use -1 as "unset" until load widens them over every kept event.
   */
  private long startTime = -1;
  private long endTime = -1;
  @NotNull
  private final ArrayList<Event> events = new ArrayList<>();
  @NotNull
  private final HashMap<String, RunEvent> processesByKey = new HashMap<>();
  @NotNull
  private final HashMap<String, SystemInfo> threadsByKey = new HashMap<>();
  @NotNull
  private final HashMap<String, Timeline> statsByEvent = new HashMap<>();
  @NotNull
  private final HashMap<String, Timeline> statsByName = new HashMap<>();
  @NotNull
  private BuildStatus result = BuildStatus.UNKNOWN;
  @Nullable2
  private TestRunInfo eventTree;
  @Nullable2
  private EventSource rootEvent;
  /**
   * Kept positive by setSessionDepth; used as the fallback root name.
   */
  private int sessionDepth = 1;

  public BuildInfo(@NotNull String logId) {
    this.logId = logId;
  }

  @NotNull
  public final String getLogId() {
    return logId;
  }

  @NotNull
  public final String getId() {
    // Same value as getLogId.
    return getLogId();
  }

  public long getTotalBytes() {
    return totalBytes;
  }

  @NotNull
  public ArrayList<? extends LogSource> getLogs() {
    return logs;
  }

  public void addLog(@NotNull LogSource log) {
    logs.add(log);
  }

  @NotNull
  public LoadState getLoadState() {
    return loadState;
  }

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

  public void setStartTime(long startTimeMs) {
    startTime = startTimeMs;
  }

  public final long getEndTime() {
    return endTime;
  }

  public final long getDuration() {
    // Clamped so unset or inverted bounds give 0; with start 1000 and end 800 the result is 0
    // rather than -200.
    return max(0L, getEndTime() - getStartTime());
  }

  public final long toRelativeTime(long epochTime) {
    // Offset from the build start; with start 1000 and epoch 1500 it returns 500. Before load the
    // start is -1, so the offset is shifted by one.
    return epochTime - getStartTime();
  }

  /**
   * Returns the hierarchical structure of the test run.
   */
  public @NotNull TestRunInfo getEventTree() {
    // eventTree is only assigned at the end of load, so this fails through requireNonNull until
    // then.
    return requireNonNull(eventTree);
  }

  /**
   * Alias of getEventTree, as is getTestSummary.
   */
  public @NotNull TestRunInfo getBuildData() { return getEventTree(); }

  public @NotNull TestRunInfo getTestSummary() {
    return getEventTree();
  }

  public final @NotNull ArrayList<? extends Event> getEvents() {
    return events;
  }

  /**
   * Appends without the cleanup, sorting or root detection that load applies.
   */
  final void addEvents(@NotNull List<? extends Event> events) {
    this.events.addAll(events);
  }

  public final int getSessionDepth() {
    return sessionDepth;
  }

  public final void setSessionDepth(int span) {
    sessionDepth = requirePositive(span);
  }

  public final @Nullable2 RunEvent getProcess(@NotNull String id) {
    return processesByKey.get(id);
  }

  public final @NotNull Collection<? extends RunEvent> getProcesses() {
    return processesByKey.values();
  }

  public final @Nullable2 EventSource getRootEvent() {
    return rootEvent;
  }

  public final void setRootEvent(@Nullable2 EventSource rootEvent) {
    this.rootEvent = rootEvent;
  }

  public final @NotNull String getRootName() {
    // Falls back to "#" plus the depth when there is no root event or its label is empty, so depth
    // 1 gives "#1".
    String name = getRootEvent() != null ? getRootEvent().getLabel() : "";
    if (name.isEmpty()) {
      name = "#" + getSessionDepth();
    }
    return name;
  }

  public final @Nullable2 SystemInfo getThread(@NotNull String id) {
    return threadsByKey.get(id);
  }

  public final @NotNull Collection<? extends SystemInfo> getThreads() {
    return threadsByKey.values();
  }

  public final int getPid(@NotNull String logId) {
    RunEvent process = getProcess(logId);
    // -1 marks a log with no recorded process.
    return process == null ? -1 : process.getPid();
  }

  public final @Nullable2 String getFrameName(@NotNull String logId, int id) {
    // An id of -1 never resolves to a name.
    if (id == -1) {
      return null;
    }

    String name = null;
    RunEvent process = getProcess(logId);
    if (process != null) {
      name = process.getString(id);
    }
    // Id 1 is named "Main" only when the process string table has no entry for it.
    if (name == null && id == 1) {
      name = "Main";
    }
    return name;
  }

  public @Nullable2 Timeline getStats(@NotNull Event e) {
    // Process-start events never get a timeline; other events look up the timeline of the log they
    // came from.
    if (e instanceof ProcessStartEvent) {
      return null;
    }

    return statsByEvent.get(e.getLogId());
  }

  public final @NotNull Collection<? extends Timeline> getTelemetrySamples() {
    return statsByName.values();
  }

  public final @Nullable2 Timeline getStatsByName(@NotNull String name) {
    return statsByName.get(name);
  }

  public final @Nullable2 MetricStatistics getStatsSummary(@NotNull String name) {
    Timeline timeline = getStatsByName(name);
    return timeline == null ? null : timeline.getSummary();
  }

  public final @NotNull <K extends Event> ArrayList<K> getEventsOfType(@NotNull Class<K> type) {
    ArrayList<K> result = new ArrayList<>();
    for (Event event : getEvents()) {
      if (type.isInstance(event)) {
        result.add(type.cast(event));
      }
    }
    // Sorted longest first.
    result.sort((a, b) -> -Utils.compareLong(a.getDuration(), b.getDuration()));
    return result;
  }

  public final <K extends Event> void forEachEvent(@NotNull Class<K> type, @NotNull Consumer<? super K> action) {
    for (Event event : getEvents()) {
      if (type.isInstance(event)) {
        action.accept(type.cast(event));
      }
    }
  }

  public final void load() {
    // Makes load run at most once; a second call is a no-op.
    if (loadState != LoadState.NOT_LOADED) {
      return;
    }

    // At least one log must have been added before loading.
    requireNonEmpty(logs);

    Map<String, SampleTable> systemSamples = new HashMap<>();
    // Event-to-parent-id pairs and id-to-event entries are gathered from every log so that parents
    // in another log resolve after all logs are read.
    HashMap<Event, String> parentsMap = new HashMap<>();
    HashMap<String, Event> ids = new HashMap<>();

    for (LogSource log : logs) {
      EventLogParser parser = new EventLogParser(log);
      try {
        parser.parse();
        this.totalBytes += parser.getEventCount();
      } catch (LogException e) {
        Logger2.warn("skipping incompatible log; id=" + log.getName() + "; message=" + e.getMessage());
        continue;
      } catch (Throwable t) {
        Logger2.error("Cannot read log; id=" + log.getName(), t);
        continue;
      }

      RunEvent run = parser.getRun();
      // Without a root run event the log contributes nothing, not even its telemetry.
      if (run == null) {
        Logger2.warn("skipping log without the root event; id=" + log.getName());
        continue;
      }

      SystemInfo thread = run.system;
      this.threadsByKey.putIfAbsent(thread.hostId, thread);

      this.processesByKey.put(log.getName(), run);
      systemSamples.put(log.getName(), parser.getTelemetry());

      for (Event event : parser.getEvents()) {
        if (event.parent == null) {
          // Parents the parser did not set are looked up by the parser before the event is stored.
          event.parent = parser.findParent(event);
        }
        // Empty events are kept out of the list but may still sit in parent chains; those links
        // are skipped below.
        if (!(event instanceof EmptyEvent)) {
          events.add(event);
        }
      }

      // The run is added after its events, as its own entry.
      events.add(run);

      parser.forEachId(ids::put);
      parser.forEachEventId(parentsMap::put);
    }

    // setup cross-process dependencies
    for (var dependency : parentsMap.entrySet()) {
      Event parent = ids.get(dependency.getValue());
      // Ids that match no collected event leave the parent chosen during parsing in place.
      if (parent != null) {
        dependency.getKey().parent = parent;
      }
    }

    // merge duplicate/trivial events
    ArrayList<ProcessEntry> processEntries = new ArrayList<>();
    for (Event event : events) {
      // Climbs past any run of empty parents to the first non-empty ancestor, or to null.
      while (event.parent instanceof EmptyEvent) {
        event.parent = event.parent.parent;
      }
      if (event instanceof ProcessEntry entry) {
        processEntries.add(entry);
      }
    }

    HashMap<ProcessStartEvent, ProcessEntry> starts = new HashMap<>();
    for (ProcessEntry entry : processEntries) {
      // A process entry whose parent is a start event for the same pid absorbs the start's time
      // range and takes its place under the start's parent. The start is then recorded as taken
      // over by this entry.
      if (entry.parent instanceof ProcessStartEvent parent && entry.pid == parent.pid) {
        entry.setEarliestStart(parent.getStartTime());
        entry.extendEnd(parent.getEndTime());
        entry.parent = parent.parent;
        starts.put(parent, entry);
      }

      if (entry instanceof ProcessStartEvent start) {
        start.index = -1;
      }
    }

    // The event that caused a process start links to it, and the link leads to the entry that took
    // the start over (the start itself when none did).
    for (ProcessEntry entry : processEntries) {
      // Starts with no cause are left unlinked; setTarget gets null when no entry took the start
      // over.
      if (entry instanceof ProcessStartEvent start && start.cause != null) {
        start.cause.linkedEvent = start;
        start.setTarget(starts.get(start));
      }
    }

    for (Event event : events) {
      Event parent = event.parent;
      if (!(parent instanceof ProcessStartEvent)) {
        continue;
      }

      // Children of a start that was taken over are moved to the entry that replaced it.
      Event mapped = starts.get(parent);
      if (mapped != null) {
        event.parent = mapped;
      }
    }
    // Only starts that were taken over leave the event list; other starts remain.
    events.removeAll(starts.keySet());

    for (Event event : events) {
      if (event.parent != null) {
        event.detach();
      }

      long start = event.getStartTime();
      // Widens the build range; for events starting at 100 and then 80 the start ends as 80.
      setStartTime(startTime != -1 ? min(startTime, start) : start);

      long epoch = event.getEndTime();
      endTime = endTime != -1 ? max(endTime, epoch) : epoch;
    }

    // Throws unless some event has no parent and the walk reaches no event twice.
    checkAcyclic(events);

    TestResultUtils.sortByReverseVisitOrder(events);

    ArrayList<Event> filtered = new ArrayList<>();
    // Rebuilds the list from the subtrees of top-level events, so any event not reachable from a
    // parentless event is dropped.
    for (Event event : events) {
      if (event.parent == null) {
        collectEvents(event, filtered);
      }
    }
    int removed = events.size() - filtered.size();
    if (removed > 0) {
      Logger2.info("Cleanup: removed " + removed + " events");
      events.clear();
      events.addAll(filtered);
      TestResultUtils.sortByReverseVisitOrder(events);
    }

    EventSource rootEvent = null;
    for (Event event : events) {
      // The root event is the first EventSource in the sorted list.
      if (rootEvent == null && event instanceof EventSource source) {
        rootEvent = source;
      }

      Event parent = event.parent;

      if (event.failure != null || event.cached) {
        if (parent != null) {
          parent.cached = true;
        }
      }

      if ((event.notFinished || event.ignored) && parent != null) {
        parent.notFinished = false;
        parent.ignored = true;
      }
    }

    // computeResult runs after the root is set and the list is final, since it walks the events.
    setRootEvent(rootEvent);

    computeResult();

    this.loadState = LoadState.LOADED;
    this.eventTree = new TestRunInfo(this);

    Map<String, ArrayList<Timeline>> statsByHost = new HashMap<>();
    for (var resource : systemSamples.entrySet()) {
      String logId = resource.getKey();
      // Every key in systemSamples was put together with a process, so the lookup is expected to
      // succeed.
      RunEvent process = requireNonNull(getProcess(logId));

      String hostId = process.system.hostId;
      SystemInfo thread = getThread(hostId);
      // One core is assumed when no host information is known.
      int cores = thread != null ? thread.getCpuCount() : 1;

      Timeline timeline = Timeline.fromSamples(resource.getValue(), getStartTime(), cores);
      // Logs whose samples yield no timeline get no entry in either map.
      if (timeline == null) {
        continue;
      }

      statsByEvent.put(logId, timeline);
      statsByHost.computeIfAbsent(hostId, key -> new ArrayList<>()).add(timeline);
    }

    for (var e : statsByHost.entrySet()) {
      String name = e.getKey();
      SystemInfo thread = getThread(name);
      int cores = thread != null ? thread.getCpuCount() : 1;
      // Each host's timelines are merged over the whole build range, so a host with one log still
      // gets a merged timeline.
      Timeline stats = Timeline.merge(
        e.getValue(), getStartTime(), getEndTime(), cores);
      statsByName.put(name, stats);
    }
  }

  /**
   * Starts from SUCCESS. A build or test event with a failure sets FAILED and its subtree is
   * skipped. The first EventSource reached supplies details, which take precedence when non-null.
   */
  final void computeResult() {
    TimerHolder<BuildStatus> status = new TimerHolder<>(BuildStatus.SUCCESS);
    TimerHolder<BuildStatus> details = new TimerHolder<>();
    new EventTreeWalker() {
      @Override
      protected @NotNull WalkAction visit(@NotNull Event event) {
        if (event instanceof EventSource source) {
          details.set(source.details());
          return WalkAction.BREAK;
        }

        if (event instanceof AntBuildEvent ||
            event instanceof GradleBuild ||
            event instanceof MavenSession ||
            event instanceof JUnitMethod ||
            event instanceof TestMethodBase) {
          if (event.failure != null) {
            status.set(BuildStatus.FAILED);
          }
          return WalkAction.NEXT_SIBLING;
        }

        return WalkAction.CONTINUE;
      }
    }.walkEvents(events);
    if (details.get() != null) {
      result = details.get();
    } else {
      result = status.getNonNull();
    }
  }

  private static void checkAcyclic(@NotNull ArrayList<Event> events) {
    if (events.isEmpty()) return;

    // A list where every event has a parent cannot be walked from a top event.
    boolean contains = false;
    for (Event event : events) {
      if (event.parent == null) {
        contains = true;
        break;
      }
    }
    if (!contains) {
      throw new RuntimeException("no top event");
    }
    var visited = new HashSet<>();
    new EventTreeWalker() {
      @Override
      protected @NotNull WalkAction visit(@NotNull Event event) {
        if (visited.contains(event)) throw new RuntimeException("cycle with " + event);
        visited.add(event);
        return WalkAction.CONTINUE;
      }
    }.walkEvents(events);
  }

  /**
   * Collects the subtree of the event, children before their parent.
   */
  private void collectEvents(@NotNull Event event, @NotNull ArrayList<Event> result) {
    // verifyClock and trimChildren run on each node before its children are collected.
    event.verifyClock();
    event.trimChildren();

    for (Event child : event.getChildren2()) {
      collectEvents(child, result);
    }
    result.add(event);
  }
}
