/*
 * Holds a non-negative limit, starting at Long.MAX_VALUE, and tells each registered listener the
 * new and old values whenever the limit changes.
 */
package com.alvero.ak.al.timeline;

import com.alvero.util2.Checks;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ScrollTarget {
    private long limit = Long.MAX_VALUE;

    public final long getLimit() {
        return limit;
    }

    public final void setLimit(long newLimit) {
        // A negative limit is rejected before the equality check; setting an equal value notifies
        // nobody.
        if (newLimit < 0) Checks.fail();
        if (limit == newLimit) return;
        long oldLimit = limit;
        limit = newLimit;
        notifyLimitChanged(newLimit, oldLimit);
    }

    private void notifyLimitChanged(long newLimit, long oldLimit) {
        listeners.forEach(lst -> lst.onLimitChanged(this, newLimit, oldLimit));
    }

    private final @NotNull ArrayList<RangeListener> listeners = new ArrayList<>();

    /**
     * The live internal list is returned, not a copy.
     */
    public final @NotNull List<ScrollTarget.RangeListener> getListeners() {
        return listeners;
    }

    public final void addListener(@NotNull ScrollTarget.RangeListener listener) {
        // Duplicate registration fails; removing an absent listener is silently ignored.
        if (listeners.contains(listener)) Checks.fail();
        listeners.add(listener);
    }

    public final void removeListener(@NotNull ScrollTarget.RangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * The default no-op lets implementers skip the callback.
     */
    public interface RangeListener {
        default void onLimitChanged(@NotNull ScrollTarget source, long newLimit, long oldLimit) { }
    }
}
