/*
 * Orders ObjectSample rows by their depth field through MathUtils.compare; the untyped compare
 * casts both arguments to ObjectSample before delegating.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.ak.arrayview.ObjectSample;
import com.alvero.ak.arrayview.SampleComparator;
import com.alvero.util2.MathUtils;

public final class ObjectCountComparator extends SampleComparator {
    @Override
    public int compareSamples(ObjectSample o1, ObjectSample o2) {
        return MathUtils.compare(o1.depth, o2.depth);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareSamples((ObjectSample) o1, (ObjectSample) o2);
    }
}
