/*
 * Tracks frames through weak references, so being listed here does not by itself keep a frame
 * reachable. addFrame and removeFrame compare the referenced frames by identity, because the
 * WeakReference wrappers never compare equal to one another, and getFrames returns a new set of
 * the frames still alive.
 */
package com.alvero.ui.frame;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public final class FrameRegistry {
  @NotNull private final HashSet<WeakReference<MainFrame>> frames;

  public FrameRegistry() {
    this.frames = new HashSet();
  }

  public void addFrame(@NotNull MainFrame frame) {
    Iterator iterator = this.frames.iterator();

    while (iterator.hasNext()) {
      MainFrame it = (MainFrame) ((WeakReference) iterator.next()).get();
      if (it == frame) {
        return;
      }

      // Cleared references met during the scan are pruned, but an early return on a match leaves
      // later ones in place.
      if (it == null) {
        iterator.remove();
      }
    }

    this.frames.add(new WeakReference(frame));
  }

  public void removeFrame(@NotNull MainFrame frame) {
    Iterator iterator = this.frames.iterator();

    MainFrame it;
    do {
      if (!iterator.hasNext()) {
        return;
      }

      it = (MainFrame) ((WeakReference) iterator.next()).get();
    } while (it != frame);

    iterator.remove();
  }

  public Set<MainFrame> getFrames() {
    return (Set) this.frames.stream().map(Reference::get).filter(Objects::nonNull).collect(Collectors.toSet());
  }
}
