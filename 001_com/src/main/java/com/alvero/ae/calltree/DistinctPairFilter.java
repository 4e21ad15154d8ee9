package com.alvero.ae.calltree;

import com.alvero.snapshot.ProfilingSession;

import io.reactivex.rxjava3.functions.Predicate;

// Lets a session through only when one of its two table versions differs from the last one seen.
public final class DistinctPairFilter implements Predicate<ProfilingSession> {
    /**
     * Both start at -1, so the first session passes unless both of its versions are -1.
     */
    private int lastFirst = -1, lastSecond = -1;

    public boolean isDistinct(ProfilingSession session) {
        int first = session.getClassTable().getVersion();
        int second = session.getMethodTable().getVersion();
        // Only a repeat of both versions is dropped. A change in either one lets the session
        // through.
        if (lastFirst == first && lastSecond == second) return false;

        lastFirst = first;
        lastSecond = second;
        return true;
    }

    @Override
    public boolean test(ProfilingSession value) {
        return isDistinct(value);
    }
}
