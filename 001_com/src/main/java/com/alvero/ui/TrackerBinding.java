/*
 * Works out what to track from the current action context. Either one selected object, or all
 * objects of a selected class, is marked in a bit marker and extended to every object reachable
 * from them; otherwise only event info is kept. The first branch whose input is present wins: the
 * selected object, then the class, then the event info. The result is fixed at construction and
 * read through two getters.
 */
package com.alvero.ui;

import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.graph.CallFrame;
import com.alvero.graph.HeapSample;
import com.alvero.graph.HeapUtils;
import com.alvero.graph.Method;
import com.alvero.graph.SnapshotData;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ContextQueries;
import com.alvero.ui.context.PropertyKeys;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TrackerBinding {
  @Nullable
  private final PooledBitMarker marker;
  @Nullable
  private final HeapSample info;

  public TrackerBinding(@NotNull ActionContext data, @NotNull SnapshotData snapshot) {
    Method selectedClass = ContextQueries.findValidSnapshot(data);
    CallFrame selectedObject = data.get2(PropertyKeys.snapshot);
    if (selectedObject != null) {
      // Starts from the snapshot's reader marker, marks the selected object, then adds everything
      // reachable from it. Event info is taken only if present.
      marker = snapshot.getReader();
      marker.mark(selectedObject.getIndex());
      HeapUtils.markAllReachable(snapshot, marker);
      info = data.get2(PropertyKeys.eventInfo);
    } else if (selectedClass != null) {
      // Seeds the marker with every object of the class before adding what they reach. No event
      // info is kept.
      marker = HeapUtils.objectsOfClass(snapshot, selectedClass);
      HeapUtils.markAllReachable(snapshot, marker);
      info = null;
    } else {
      // With no object or class selected, the event info is obtained through require and no marker
      // is built.
      info = data.require(PropertyKeys.eventInfo);
      marker = null;
    }
  }

  @Nullable
  public HeapSample getInfo() {
    return info;
  }

  @Nullable
  public PooledBitMarker getMarker() {
    return marker;
  }

  public static boolean isTrackable(@NotNull ActionContext data) {
    // True when a valid class can be found or event info is present.
    return ContextQueries.findValidSnapshot(data) != null || data.has(PropertyKeys.eventInfo);
  }
}
