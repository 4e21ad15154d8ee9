package com.alvero.grid;

import com.alvero.annotations.NotNull;
import com.alvero.ui.MouseEvents;

import java.awt.event.MouseWheelEvent;

/** Filters wheel events: an event is accepted if the throttle interval has passed since the last accepted one, or if
 *  it is of the same kind as the last accepted one. An event of the other kind arriving within the interval is
 *  dropped. */
public final class MouseWheelThrottle {

    /** Interval in milliseconds within which an event of a different kind than the last accepted one is dropped. */
    private static final long THROTTLE_MS = 19L;

    private long lastWhen;
    private boolean lastState;

    /** Decide whether this wheel event should be processed, given the time since the previously accepted one and
     *  whether its kind matches the previously accepted one. */
    public boolean shouldAccept(@NotNull MouseWheelEvent event) {
        long when = event.getWhen();
        boolean state = MouseEvents.isPlainWheel(event);
        // Once the interval has passed, any kind is accepted and becomes the new reference kind.
        // lastWhen starts at 0, so the first event is accepted whenever its timestamp is at least
        // 19.
        if (when - lastWhen >= THROTTLE_MS) {
            lastWhen = when;
            lastState = state;
            return true;
        }
        // A same-kind event inside the interval also moves lastWhen forward, so a steady stream of
        // one kind keeps dropping the other kind.
        if (lastState == state) {
            lastWhen = when;
            return true;
        }
        return false;
    }
}
