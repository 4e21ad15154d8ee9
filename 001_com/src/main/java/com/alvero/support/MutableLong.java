/*
 * Holds one long that callers change in place, starting at zero unless a value is given; addValue
 * wraps around on overflow, as Java long addition does.
 */
package com.alvero.support;

public class MutableLong {
    private long myValue;

    public MutableLong(long value) {
        myValue = value;
    }

    public MutableLong() {
        myValue = 0;
    }

    public void setValue(long value) {
        myValue = value;
    }

    public void addValue(long diff) {
        myValue += diff;
    }

    public long getValue() {
        return myValue;
    }

    public long get() { return getValue(); }

    public void set(long value) { setValue(value); }

    @Override
    public String toString() {
        return Long.toString(myValue);
    }
}
