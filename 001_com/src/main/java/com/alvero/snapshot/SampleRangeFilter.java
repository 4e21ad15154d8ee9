/*
 * Keeps a list of time ranges, each tied to one thread id or to any thread, and answers whether a
 * timestamp, or a timestamp and thread pair, falls in them. addRange appends to three parallel
 * lists that stay the same length. It also widens the overall bounds and the thread set used for
 * quick rejection.
 */
package com.alvero.snapshot;

import app.hash.LongArray;
import app.hash.IntList;
import app.hash.IntCollection;

import com.alvero.annotations.NotNull;

public final class
SampleRangeFilter extends SampleFilter {
    final static int ANY_THREAD = -1;

    @NotNull
    private final LongArray startTimes = new LongArray();
    @NotNull
    private final LongArray endTimes = new LongArray();
    @NotNull
    private final IntList threadIds = new IntList();
    /**
     * These start at extreme values so that the first addRange sets both bounds.
     */
    private long minStart = Long.MAX_VALUE;
    private long maxEnd = Long.MIN_VALUE;
    @NotNull
    private final IntCollection threadSet = new IntCollection();
    private boolean matchesAll = false;


    public void addRange(long start, long end, int tid) {
        startTimes.append(start);
        endTimes.append(end);
        threadIds.add(tid);
        if (tid == ANY_THREAD) matchesAll = true;
        else threadSet.add(tid);
        minStart = Math.min(minStart, start);
        maxEnd = Math.max(maxEnd, end);
    }


    @Override
    public boolean containsTime(long uptimeTs) {
        // This tests only the overall span from the lowest start to the highest end, so a time in
        // a gap between two ranges still counts.
        return EventIndexFilter.isBetween(minStart, maxEnd, uptimeTs);
    }

    @Override
    public boolean containsSample(long lastStart, int tid) {
        int N = startTimes.size();
        if (N == 0) return false;
        // Unless some range takes any thread, a thread id that was never added cannot match.
        // Example: with ranges (10,20,7) and (30,40,ANY_THREAD), the pair (35,9) is accepted
        // through the second range, but (15,9) is rejected.
        if (!matchesAll && !threadSet.contains(tid)) return false;
        for (int i = 0; i < N; i++) {
            long start = startTimes.get(i);
            int curTid = threadIds.get(i);

            if (EventIndexFilter.isBetween(start, endTimes.get(i), lastStart)) {
                if (curTid == ANY_THREAD || curTid == tid) {
                    return true;
                }
            }
        }
        return false;
    }
}
