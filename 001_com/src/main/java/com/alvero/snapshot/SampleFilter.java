/*
 * Decides whether an uptime timestamp, alone or paired with a thread id, falls inside the filter.
 */
package com.alvero.snapshot;

public abstract class SampleFilter {
    public abstract boolean containsTime(long uptimeTs);

    public abstract boolean containsSample(long uptimeTs, int threadId);
}
