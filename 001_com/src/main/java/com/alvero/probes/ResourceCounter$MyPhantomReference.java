/*
 * A phantom reference that carries the tracked object's ID, so the counter can find the matching
 * record when this reference is polled from its queue. A null queue or referent is rejected after
 * the required super call.
 */
package com.alvero.probes;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;

class ResourceCounter$MyPhantomReference<T> extends PhantomReference<T> {
    final long myObjectID;

    public ResourceCounter$MyPhantomReference(ReferenceQueue<T> queue, T referent, long objectID) {
        super(referent, queue);
        if (queue == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (referent == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        myObjectID = objectID;
    }
}
