/*
 * Groups the logs read from a LogSource2 into Build objects keyed by the part of each log id
 * before its first dot, and keeps that map behind a read-write lock. The constructor builds the
 * whole map, while replaceEntries rebuilds only the groups whose prefix appears in a change set
 * and reuses the other Build instances as they are. After either rebuild, refreshOrder loads every
 * group with progress reporting and numbers the groups by start time. Readers get a fresh list
 * taken under the read lock, so the map can be swapped while they hold the list.
 */
package com.alvero.youmonitor.index;

import com.alvero.ui.ProgressModel;
import com.alvero.util2.Checks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogIndex extends ListenableSource {
  @NotNull
  private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
  @NotNull
  private final LogSource2 source;

  public LogIndex(@NotNull LogSource2 source) {
    this.source = source;
    init();
  }

  /**
   * Cuts at the first dot only, so "a.b.c" gives "a" and ".x" gives the empty string; an id with
   * no dot gives null.
   */
  @Nullable
  public static String prefixOf(@NotNull final String name) {
    final int dotPos = name.indexOf('.');
    return dotPos != -1 ? name.substring(0, dotPos) : null;
  }

  /**
   * Ids without a dot add nothing, so such entries leave every group untouched.
   */
  private static void collectPrefixes(@NotNull List<LogSource> list, @NotNull HashSet<String> prefixes) {
    for (final LogSource source : list) {
      final String prefix = prefixOf(source.getId());
      if (prefix != null)
        prefixes.add(prefix);
    }
  }

  /**
   * Callers must hold the write lock; it loads every group, not just the changed ones, before
   * renumbering.
   */
  private void refreshOrder() {
    final ProgressModel progress = ProgressModel.getCurrent();
    final Collection<Build> buildGroups = groups.values();
    final ProgressModel.StepReporter stepper = progress.beginStepping(0, 100, buildGroups.size());
    for (final Build group : buildGroups) {
      progress.flush();
      group.load();
      stepper.step();
    }
    final ArrayList<Build> groups = new ArrayList<Build>(this.groups.values());
    // Numbers follow start order from 1, e.g. start times 300, 100, 200 get versions 3, 1, 2;
    // groups with equal start times keep the map's iteration order.
    groups.sort(Comparator.comparingLong(Build::getStartTime));
    for (int i = 0, size = groups.size(); i < size; i++) {
      final Build group = groups.get(i);
      group.setFormatVersion(i + 1);
    }
  }

  private void init() {
    lock.writeLock().lock();
    try {
      // The field initializer has already run, so groups is the empty map here and only sets the
      // capacity.
      final HashMap<String, Build> newGroups = new HashMap<String, Build>(groups.size());
      for (final LogSource source : source.readLogs()) {
        final String id = source.getId();
        final String prefix = prefixOf(id);
        if (prefix == null)
          Checks.assertionFailed();

        final Build group = newGroups.computeIfAbsent(prefix, Build::new);
        group.addLog(source);
      }
      groups = newGroups;
      refreshOrder();
    } finally {
      lock.writeLock().unlock();
    }
  }

  /**
   * Prefixes are gathered before the lock is taken; a prefix whose logs were all deleted is simply
   * not re-added and its group disappears.
   */
  final void replaceEntries(final List<LogSource> added, final List<LogSource> deleted, final List<LogSource> modified) {
    final HashSet<String> prefixes = new HashSet<String>();
    collectPrefixes(added, prefixes);
    collectPrefixes(deleted, prefixes);
    collectPrefixes(modified, prefixes);
    lock.writeLock().lock();
    try {
      final HashMap<String, Build> groups = new HashMap<String, Build>(this.groups.size());
      // Keeps untouched groups as the same objects, e.g. with groups 1, 2 and 3 and a change to
      // log "2.x", groups 1 and 3 are carried over.
      this.groups.forEach((key, group) -> {
        if (!prefixes.contains(key))
          groups.put(key, group);
      });
      // Re-reads every log from the source but only feeds logs of affected prefixes into fresh
      // Build objects, so a changed group is rebuilt from scratch rather than patched.
      for (final LogSource source : source.readLogs()) {
        final String id = source.getId();
        final String prefix = prefixOf(id);
        if (!prefixes.contains(prefix))
          continue;

        if (prefix == null)
          Checks.assertionFailed();

        final Build group = groups.computeIfAbsent(prefix, Build::new);
        group.addLog(source);
      }
      // The new map is swapped in with one assignment, so a reader under the read lock sees either
      // the old map or the new one.
      this.groups = groups;
      refreshOrder();
    } finally {
      lock.writeLock().unlock();
    }
  }

  /**
   * Replaced as a whole map on each rebuild and never modified in place once published.
   */
  @NotNull
  private HashMap<String, Build> groups = new HashMap<String, Build>();

  /**
   * Relies on refreshOrder having loaded every group; a group not in the LOADED state hits the
   * assertion.
   */
  @NotNull
  public ArrayList<Build> getGroups() {
    lock.readLock().lock();
    try {
      final ArrayList<Build> ret = new ArrayList<Build>(groups.size());
      for (final Build group : groups.values()) {
        if (group.getState() != LoadState.LOADED)
          Checks.assertionFailed();
        ret.add(group);
      }
      final ArrayList<Build> ret1 = ret;
      return ret1;
    } finally {
      lock.readLock().unlock();
    }
  }

  @Override
  @NotNull
  public List<Build> getSnapshot() {
    final ArrayList<Build> ret = getGroups();
    if (ret == null) throw new IllegalStateException();
    return ret;
  }
}
