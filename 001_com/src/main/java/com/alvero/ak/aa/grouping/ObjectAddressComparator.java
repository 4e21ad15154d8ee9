/*
 * Orders ObjectSample rows by their count field through MathUtils.compare. The raw compare casts
 * both arguments, so any other type throws ClassCastException.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.ak.arrayview.ObjectSample;
import com.alvero.util2.MathUtils;

import java.util.Comparator;

public final class ObjectAddressComparator implements Comparator
{
    @Override public int compare(Object o, Object o1) {
        return compareByAddress(((ObjectSample) o), ((ObjectSample) o1));
    }

    public int compareByAddress(ObjectSample o1, ObjectSample o2) {
        return MathUtils.compare(o1.count, o2.count);
    }
}
