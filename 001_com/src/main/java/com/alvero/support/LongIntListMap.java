/*
 * Maps long keys to collections of int values, creating a collection the first time a value is
 * added under a key. A key that was never added to reads as an empty array and a count of zero.
 */
package com.alvero.support;

import app.hash.IntCollection;
import app.hash.LongObjectMap;

public final class LongIntListMap {
    private final LongObjectMap<IntCollection> map = new LongObjectMap<>();

    public void add(long key, int value) {
        IntCollection values = map.get(key);
        if (values == null) {
            values = new IntCollection();
            map.put(key, values);
        }
        values.add(value);
    }

    public int[] getValues(long key) {
        IntCollection values = map.get(key);
        return values == null ? ArrayUtil.EMPTY_INTS : values.toArray();
    }

    public int count(long key) {
        IntCollection values = map.get(key);
        return values == null ? 0 : values.size();
    }
}
