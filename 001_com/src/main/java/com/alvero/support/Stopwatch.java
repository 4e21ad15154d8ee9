package com.alvero.support;

import com.alvero.InstantUtils;

/**
 * Measures the time elapsed since creation or the last {@link #reset()}.
 *
 * <pre>
 * Stopwatch sw = new Stopwatch();
 * runTest();
 * System.out.println("It took " + sw.elapsedMillis() + " ms");
 * </pre>
 */
public final class Stopwatch
{
    /** Start time taken from System.nanoTime() */
    private long startNanos;

    public Stopwatch()
    {
        reset();
    }

    public void reset()
    {
        // System.nanoTime is monotonic but has no fixed origin, so startNanos only has meaning as
        // a difference from a later reading.
        startNanos = System.nanoTime();
    }

    public long elapsedMillis()
    {
        return InstantUtils.nanosToMillis(System.nanoTime() - startNanos);
    }

    public long elapsedNanos()
    {
        return System.nanoTime() - startNanos;
    }

    public long elapsed() { return elapsedNanos(); }

    @Override
    public String toString()
    {
        // One clock reading feeds both fields, so ms and ns describe the same instant.
        long elapsedNanos = elapsedNanos();
        return "{ms=" + InstantUtils.nanosToMillis(elapsedNanos) + "; ns=" + elapsedNanos + '}';
    }
}
