package com.alvero.ae.aq.timeline;

import com.alvero.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

import static com.alvero.annotations.Preconditions2.requireFalse;
import static com.alvero.annotations.Preconditions2.requireNonNegative;
import static java.lang.Long.MAX_VALUE;

/**
 * Marker that stores a point in time on the timeline and notifies its listeners when that time changes.
 */
public class TimeMarker {
  @NotNull
  private final ArrayList<MarkerListener> listeners = new ArrayList<>();
  /**
   * Long.MAX_VALUE until a time is set; setMarkerTime accepts only non-negative values.
   */
  private long markerTime = MAX_VALUE;

  /**
   * Provide a timestamp of {@link TimeMarker}.
   *
   * @return a point in time to position marker label.
   */
  public final long getMarkerTime() {
    return markerTime;
  }

  public final void setOffset(long markerTime) { setMarkerTime(markerTime); }

  public final void setPosition(long markerTime) { setMarkerTime(markerTime); }

  /**
   * Modify a timestamp of {@link TimeMarker}.
   *
   * @param markerTime new point in time
   */
  public final void setMarkerTime(long markerTime) {
    requireNonNegative(markerTime);
    // Setting the current time again fires no event.
    if (this.markerTime == markerTime) return;

    long oldMarkerTime = this.markerTime;
    this.markerTime = markerTime;

    notifyMarkerChanged(markerTime, oldMarkerTime);
  }

  private void notifyMarkerChanged(long markerTime, long oldTime) {
    listeners.forEach(listener -> listener.onMarkerChanged(this, markerTime, oldTime));
  }

  @NotNull
  public final List<MarkerListener> getListeners() {
    // Returns the live list, so changes made through it affect who is notified.
    return listeners;
  }

  public final void addListener(@NotNull MarkerListener listener) {
    // A listener may be registered only once; a duplicate fails this check.
    requireFalse(listeners.contains(listener));
    listeners.add(listener);
  }

  public final void removeListener(@NotNull MarkerListener listener) {
    // Removing an unregistered listener is ignored.
    listeners.remove(listener);
  }

  public interface MarkerListener {
    /**
     * Called when the time of the marker is changed.
     *
     * @param marker the current marker instance
     * @param newTime the marker time after change
     * @param oldTime the previous marker time
     */
    default void onMarkerChanged(@NotNull TimeMarker marker, long newTime, long oldTime) {
    }
  }
}
