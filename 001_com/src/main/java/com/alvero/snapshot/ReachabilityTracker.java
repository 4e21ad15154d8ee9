package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.marker.PooledMarker;

/**
 * Tracks which call tree nodes have a child frame outside the reachable set
 * or inside the boundary set.
 */
public final class ReachabilityTracker {
  /**
   * The frames included in the analysis.
   */
  @NotNull
  public final PooledMarker reachableSet;

  /**
   * The frames at which paths end.
   */
  @NotNull
  public final PooledMarker boundarySet;
  /**
   * The nodes found reachable so far.
   */
  private PooledMarker resultSet;
  /**
   * The nodes already checked.
   */
  private PooledMarker seenSet;

  /**
   * Given an existing tracker, the new one starts from that tracker's sets, so successive filters
   * stack. Without one, the reachable set starts from setAll.
   */
  private ReachabilityTracker(@NotNull ProfilingSession events, @Nullable ReachabilityTracker existing) {
    if (existing != null) {
      reachableSet = existing.reachableSet.copy();
      boundarySet = existing.boundarySet.copy();
    } else {
      reachableSet = events.getAgentOptions().setAll();
      boundarySet = events.getAgentOptions();
    }
  }

  @NotNull
  private static ProfilingSession finish(@NotNull ProfilingSession events,
                                         @Nullable ReachabilityTracker extensions) {
    // Every filter returns a new session that carries the tracker and is initialized before it is
    // returned.
    ProfilingSession ss = new ProfilingSession(events, events.getEnvironment(), extensions, events.getConfig());
    ss.initialize();
    return ss;
  }

  /**
   * Creates a session whose tracker adds the instances collected for the given method
   * to the boundary set.
   */
  @NotNull
  public static ProfilingSession restrictTo(@Nullable ReachabilityTracker extensions, @NotNull ProfilingSession events, @NotNull MethodInfo filter) {
    // The method's instances become boundary frames, and hasExit treats any boundary child as an
    // exit.
    ReachabilityTracker ext = new ReachabilityTracker(events, extensions);
    PooledMarker is = HeapPaths.collectInstances(events.getContext(), filter);
    ext.boundarySet.union(is);
    return finish(events, ext);
  }

  /**
   * Creates a session whose tracker keeps only the instances collected for the given method
   * and their descendants in the reachable set.
   */
  @NotNull
  public static ProfilingSession excludeFrom(@Nullable ReachabilityTracker extensions, @NotNull ProfilingSession events, @NotNull MethodInfo exclude) {
    ReachabilityTracker ext = new ReachabilityTracker(events, extensions);
    PooledMarker is = HeapPaths.collectInstances(events.getContext(), exclude);
    // Descendants are added before intersecting, so the focused subtrees stay reachable while
    // everything outside them is dropped.
    HeapPaths.markDescendants(events.getContext(), is);
    ext.reachableSet.intersect(is);
    return finish(events, ext);
  }

  /**
   * Creates a session whose tracker adds the given frame to the boundary set.
   */
  @NotNull
  public static ProfilingSession markIndex(@Nullable ReachabilityTracker extensions, @NotNull ProfilingSession events, @NotNull CallFrame target) {
    ReachabilityTracker ext = new ReachabilityTracker(events, extensions);
    ext.boundarySet.mark(target.getIndex());
    return finish(events, ext);
  }

  /**
   * Creates a session whose tracker keeps only the given frame
   * and its descendants in the reachable set.
   */
  @NotNull
  public static ProfilingSession markFrame(@Nullable ReachabilityTracker extensions, @NotNull ProfilingSession events, @NotNull CallFrame target) {
    ReachabilityTracker ext = new ReachabilityTracker(events, extensions);
    PooledMarker ms = events.getAgentOptions();
    // The target and its subtree form the set that the reachable set is narrowed to.
    ms.mark(target.getIndex());
    HeapPaths.markDescendants(events.getContext(), ms);
    ext.reachableSet.intersect(ms);
    return finish(events, ext);
  }

  /**
   * Results are cached; a positive result is also recorded for the node's ancestors.
   */
  public boolean isReachable(@NotNull ProfileData events, int node) {
    // The markers are created on the first query from the ProfileData passed then, and later calls
    // reuse them.
    if (resultSet == null) {
      resultSet = events.createSummary();
      seenSet = events.createSummary();
    }
    // seenSet separates "checked and false" from "never checked", which resultSet alone cannot
    // show.
    if (seenSet.isSet(node)) {
      return resultSet.isSet(node);
    }
    FrameTable index = events.getFrameTable();
    boolean hasPath = hasExit(index, node);
    if (hasPath) {
      // If a node has an exit, so does each of its ancestors, so the result is cached up the
      // chain. The loop stops before index 0, so the root is never cached and is checked again on
      // every query.
      for (int cur = node; cur > 0; cur = index.parentFrame(cur)) {
        resultSet.mark(cur);
        seenSet.mark(cur);
      }
    } else {
      // A negative result says nothing about the parent, so only this node is cached.
      seenSet.mark(node);
    }
    return hasPath;
  }

  /**
   * An exit is a child that is outside the reachable set, in the boundary set, or has such a
   * descendant. The recursion uses one stack frame per tree level.
   */
  private boolean hasExit(@NotNull FrameTable index, int i) {
    for (int j = index.firstChildFrame(i); j != -1; j = index.nextSiblingFrame(j)) {
      if (!reachableSet.isSet(j) || boundarySet.isSet(j) || hasExit(index, j)) {
        return true;
      }
    }
    return false;
  }

  // Names under which the exclude and focus actions call the factories above: excluding puts the
  // method's (or frame's) nodes in the boundary set, focusing keeps only them and their descendants.
  @NotNull
  public static ProfilingSession exclude(@Nullable ReachabilityTracker extensions, @NotNull ProfilingSession events, @NotNull MethodInfo method) {
    return restrictTo(extensions, events, method);
  }

  @NotNull
  public static ProfilingSession exclude(@Nullable ReachabilityTracker extensions, @NotNull ProfilingSession events, @NotNull CallFrame frame) {
    return markIndex(extensions, events, frame);
  }

  @NotNull
  public static ProfilingSession focus(@Nullable ReachabilityTracker extensions, @NotNull ProfilingSession events, @NotNull MethodInfo method) {
    return excludeFrom(extensions, events, method);
  }

  @NotNull
  public static ProfilingSession focus(@Nullable ReachabilityTracker extensions, @NotNull ProfilingSession events, @NotNull CallFrame frame) {
    return markFrame(extensions, events, frame);
  }

  public boolean isFiltered(@NotNull ProfileData events, int node) {
    return !isReachable(events, node);
  }
}
