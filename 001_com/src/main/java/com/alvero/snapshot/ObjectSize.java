/*
 * Mutable holder pairing an object reference id with its own size.
 */
package com.alvero.snapshot;

public class ObjectSize {
    public long refId;
    public long mySize;

    public ObjectSize(long refId, long mySize) {
        this.refId = refId;
        this.mySize = mySize;
    }
}
