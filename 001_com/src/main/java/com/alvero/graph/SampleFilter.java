/*
 * Abstract sample filter: matches tests a timestamp together with a sample index, and containsTime
 * tests the timestamp alone.
 */
package com.alvero.graph;

public abstract class SampleFilter {

    public abstract boolean matches(long s, int sampleIdx);

    public abstract boolean containsTime(long s);
}
