/*
 * Captures, on the event thread, what a profiler menu action works on: the session, an optional
 * reference thread, the visible tree and a marker of the selected items. create() reads these from
 * an ActionContext. When a non-root call frame is selected or a tree is visible, it builds a
 * marker and extends it to descendants through HeapPaths. The getters then return the captured
 * values as they are.
 */
package com.alvero.ui;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.HeapPaths;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.marker.PooledMarker;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.context.ContextQueries;
import com.alvero.ui.context.MenuKeys;

public class Binding {
  /**
   * Required: create() obtains it with context.require, and getModel() throws
   * IllegalStateException if it is null.
   */
  @NotNull
  private final ProfilingSession model;

  @Nullable2
  private final ThreadInfo element;

  @Nullable2
  private final MethodInfo cursor;

  /**
   * Null when create() found neither a non-root selected frame nor a visible tree.
   */
  @Nullable2
  private final PooledMarker mark;

  public Binding(@NotNull ProfilingSession model) {
    this(model, null, null, null);
  }

  /**
   * Lets a subclass supply all four parts; the public constructor passes null for the three
   * optional ones.
   */
  protected Binding(@NotNull ProfilingSession model, @Nullable2 ThreadInfo element, @Nullable2 MethodInfo cursor, @Nullable2 PooledMarker mark) {
    this.model = model;
    this.element = element;
    this.cursor = cursor;
    this.mark = mark;
  }

  @Guarded
  @NotNull
  public static Binding create(@NotNull ActionContext context) {
    // Must run on the event thread; the marking below is done synchronously in this
    // call.
    Preconditions.assertOnEventThread();

    ProfilingSession model = context.require(MenuKeys.snapshot);
    ThreadInfo element = context.get(MenuKeys.reference);
    MethodInfo tree = ContextQueries.findVisibleTree(context);

    ProfileData profileData = model.getContext();

    CallFrame leaf = context.get(MenuKeys.selection);

    PooledMarker mark;
    // A selected non-root frame takes precedence over the visible tree. A fresh summary marker
    // gets only that frame's index before descendants are added; a root frame falls through to the
    // tree branch.
    if (leaf != null && !leaf.isRoot()) {
      mark = profileData.createSummary();
      mark.mark(leaf.getIndex());
      HeapPaths.markDescendants(profileData, mark);
    } else if (tree != null) {
      mark = HeapPaths.collectInstances(profileData, tree);
      HeapPaths.markDescendants(profileData, mark);
    } else {
      mark = null;
    }

    return new Binding(model, element, tree, mark);
  }

  @NotNull
  public ProfilingSession getModel() {
    ProfilingSession profilingSession = this.model;
    if (profilingSession == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return profilingSession;
  }

  @Nullable2
  public ThreadInfo getElement() {
    return element;
  }

  @Nullable2
  public MethodInfo getCursor() {
    return cursor;
  }

  @Nullable2
  public PooledMarker getMark() {
    return mark;
  }

  /**
   * True when a visible tree is found or the context carries a reference; the selection is not
   * consulted.
   */
  public static boolean hasCustomFont(@NotNull ActionContext context) {
    return ContextQueries.findVisibleTree(context) != null || context.has(MenuKeys.reference);
  }
}
