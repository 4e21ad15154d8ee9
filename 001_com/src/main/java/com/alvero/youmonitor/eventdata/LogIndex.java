/*
 * Groups the logs of a LogStoreBase into BuildInfo objects keyed by the part of each log name
 * before its first dot, and keeps that map current. The constructor builds the whole map with
 * init. After that, update rebuilds the entries for prefixes touched by a change and carries the
 * other entries over. Both replace the map under the write lock and then call refresh, which loads
 * every group and ranks the groups by start time. getGroups copies the groups under the read lock
 * and requires each one to be loaded.
 */
package com.alvero.youmonitor.eventdata;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.AnalysisProgress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Log group index that is maintained and updated on demand.
 */
public final class LogIndex extends ChangeNotifier {
  private final @NotNull ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

  private final @NotNull LogStoreBase source;
  private @NotNull HashMap<String, BuildInfo> groups = new HashMap<>();

  public LogIndex(@NotNull LogStoreBase source) {
    this.source = source;

    init();
  }

  /**
   * Cuts at the first dot only, so "a.b.log" gives "a", and a name with no dot gives null.
   */
  public static @Nullable String getPrefix(@NotNull String logId) {
    int i = logId.indexOf('.');
    return i != -1 ? logId.substring(0, i) : null;
  }

  /**
   * Names without a dot add nothing here, so such logs never mark any group as changed.
   */
  private static void collectPrefixes(@NotNull List<LogSource> logs, @NotNull HashSet<String> prefixes) {
    for (LogSource log : logs) {
      String prefix = getPrefix(log.getName());
      if (prefix != null) {
        prefixes.add(prefix);
      }
    }
  }

  /**
   * Refresh all log groups and their state.
   */
  private void refresh() {
    AnalysisProgress progress = AnalysisProgress.current();
    Collection<BuildInfo> values = this.groups.values();
    // Splits the 0..100 progress range into one tick per group; with no groups there are no steps.
    final AnalysisProgress.ProgressStep step = progress.beginSteps(0, 100, values.size());
    for (BuildInfo l : values) {
      progress.pollMonitor();
      l.load();
      step.tick();
    }

    // determine session depth
    final ArrayList<BuildInfo> sortedGroups = new ArrayList<>(this.groups.values());
    // The earliest start time gets depth 1. Start times 300, 100 and 200 give depths 3, 1 and 2.
    // List.sort is stable, so groups with equal start times keep the map's iteration order.
    final Comparator<BuildInfo> logGroupCompare = Comparator.comparingLong(BuildInfo::getStartTime);
    sortedGroups.sort(logGroupCompare);
    int size = sortedGroups.size();
    for (int i = 0; i < size; ++i) {
      final BuildInfo eventLogGroup = sortedGroups.get(i);
      eventLogGroup.setSessionDepth(i + 1);
    }
  }

  private void init() {
    lock.writeLock().lock();
    try {
      // index logs by group
      final HashMap<String, BuildInfo> map = new HashMap<>(this.groups.size());
      for (LogSource log : source.listLogs()) {
        // During a full build every listed log must have a dot prefix, otherwise the precondition
        // fails.
        String prefix = Preconditions2.requireNonNull(getPrefix(log.getName()));
        map.computeIfAbsent(prefix, BuildInfo::new).addLog(log);
      }
      // Swapping in a new map drops groups whose prefix no longer appears in the listing.
      this.groups = map;

      // Runs inside the write lock, so readers never see a group before it is loaded.
      refresh();
    } finally {
      lock.writeLock().unlock();
    }
  }

  final void update(List<LogSource> added, List<LogSource> removed, List<LogSource> updated) {
    // idea: only refresh the groups with changed logs
    HashSet<String> changedPrefixes = new HashSet<>();
    collectPrefixes(added, changedPrefixes);
    collectPrefixes(removed, changedPrefixes);
    collectPrefixes(updated, changedPrefixes);

    lock.writeLock().lock();
    try {
      // merge LogGroups unaffected by changedPrefixes
      @NotNull HashMap<String, BuildInfo> map = new HashMap<>(this.groups.size());
      // Unchanged groups are reused as the same objects. A changed prefix with no remaining logs
      // gets no new entry, so that group disappears.
      this.groups.forEach((k, v) -> { if (!changedPrefixes.contains(k)) map.put(k, v); });

      // index changed logs by group
      for (LogSource log : source.listLogs()) {
        String prefix = getPrefix(log.getName());
        // A changed group is rebuilt from the full current listing, not from the change lists, so
        // it ends up with all of its present logs. A null prefix is never in the set, so logs
        // without a dot are skipped.
        if (changedPrefixes.contains(prefix)) {
          Preconditions2.requireNonNull(prefix);
          map.computeIfAbsent(prefix, BuildInfo::new).addLog(log);
        }
      }
      this.groups = map;

      refresh();
    } finally {
      lock.writeLock().unlock();
    }
  }

  public @NotNull ArrayList<BuildInfo> getGroups() {
    lock.readLock().lock();
    try {
      // The copy lets callers iterate without holding the lock.
      ArrayList<BuildInfo> groups = new ArrayList<>(this.groups.size());
      for (BuildInfo i : this.groups.values()) {
        // This holds because init and update finish refresh before they release the write lock.
        Preconditions2.requireEqual(i.getLoadState(), LoadState.LOADED);
        groups.add(i);
      }
      return groups;
    } finally {
      lock.readLock().unlock();
    }
  }

  @Override
  public @NotNull List<? extends BuildInfo> getEntries() {
    return getGroups();
  }
}
