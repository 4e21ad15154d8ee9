/*
 * Orders ObjectSample rows by their long size field through MathUtils.compareLongs; compare casts
 * both arguments to ObjectSample before delegating.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.ak.arrayview.ObjectSample;
import com.alvero.ak.arrayview.SampleComparator;
import com.alvero.util2.MathUtils;

public final class SizeComparator extends SampleComparator {
    @Override
    public int compareSamples(ObjectSample o1, ObjectSample o2) {
        return MathUtils.compareLongs(o1.size, o2.size);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareSamples((ObjectSample) o1, (ObjectSample) o2);
    }
}
