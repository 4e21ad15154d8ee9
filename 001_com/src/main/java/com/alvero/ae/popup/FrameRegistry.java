/*
 * Tracks frames through weak references, so registering a frame does not keep it from being
 * collected.
 */
package com.alvero.ae.popup;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public final class FrameRegistry {
  @NotNull
  private final HashSet<WeakReference<PopupHost>> frameSet = new HashSet<>();

  /**
   * Identity match ends the scan at once, so cleared references are pruned only up to that point;
   * an unknown frame triggers a full scan and prune before it is added.
   */
  public void registerFrame(@NotNull PopupHost frame) {
    Iterator<WeakReference<PopupHost>> it = frameSet.iterator();
    while (it.hasNext()) {
      PopupHost appFrame = it.next().get();
      if (appFrame == frame) {
        return;
      }
      if (appFrame == null) {
        it.remove();
      }
    }
    frameSet.add(new WeakReference<>(frame));
  }

  /**
   * Removes only the first reference to the frame and leaves cleared references in place.
   */
  public void unregisterFrame(@NotNull PopupHost frame) {
    Iterator<WeakReference<PopupHost>> it = frameSet.iterator();
    while (it.hasNext()) {
      PopupHost appFrame = it.next().get();
      if (appFrame != frame) {
        continue;
      }
      it.remove();
      return;
    }
  }

  /** The live frame that has the focus, else any live frame (there is one main frame); null when none is left. */
  @Nullable2
  public PopupHost getActive() {
    PopupHost any = null;
    for (PopupHost frame : getFrames()) {
      if (frame.isActive()) {
        return frame;
      }
      any = frame;
    }
    return any;
  }

  /**
   * Returns a new set of the frames still reachable, so callers may unregister frames while they
   * iterate over it.
   */
  public Set<PopupHost> getFrames() {
    return frameSet.stream()
      .map(Reference::get)
      .filter(Objects::nonNull)
      .collect(Collectors.toSet());
  }

}
