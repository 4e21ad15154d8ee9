/*
 * Pairs two ints as an immutable value with equality and hash over both.
 */
package com.alvero.heapdump.phd;

import com.alvero.support.Utils;

class IntPair {

    final int first;

    final int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also returns false for null and accepts subclasses.
        if (!(obj instanceof IntPair)) {
            return false;
        }
        IntPair other = (IntPair)obj;
        return second == other.second && first == other.first;
    }

    @Override
    public int hashCode() {
        return Utils.combineHash(first, second);
    }
}
