/*
 * Maps objects to int values by identity rather than equals, keeping each value in two maps: one
 * keyed by a Wrapper, one keyed by the object's identity hash code. Every method is synchronized
 * on the instance, so both maps change together.
 */
package com.alvero.probes;

import java.util.HashMap;
import java.util.WeakHashMap;

public final class ObjectIntWeakMap {
    private final WeakHashMap weakMap = new WeakHashMap();
    private final HashMap identityMap = new HashMap();

    /**
     * Writes to both maps, replacing any earlier value for the same object.
     */
    public synchronized void put(Object o, int v) {
        Integer value = v;
        weakMap.put(new Wrapper(o), value);
        identityMap.put(System.identityHashCode(o), value);
    }

    /**
     * Tries the Wrapper-keyed map first and falls back to the identity-hash map; returns null when
     * neither holds a value.
     */
    public synchronized Integer get(Object o) {
        Integer weakMapValue = (Integer) weakMap.get(new Wrapper(o));
        if (weakMapValue != null) return weakMapValue;
        return (Integer) identityMap.get(System.identityHashCode(o));
    }

    public synchronized boolean containsKey(Object o) {
        return weakMap.containsKey(new Wrapper(o)) || identityMap.containsKey(System.identityHashCode(o));
    }

    /**
     * Removes from both maps and prefers the Wrapper-keyed value when it is non-null.
     */
    public synchronized Integer remove(Object o) {
        Integer weakMapValue = (Integer) weakMap.remove(new Wrapper(o));
        Integer identityMapValue = (Integer) identityMap.remove(System.identityHashCode(o));
        return weakMapValue != null ? weakMapValue : identityMapValue;
    }

    /**
     * Equality is reference identity and the hash is the identity hash, so a fresh Wrapper around
     * the same object finds the stored entry even when the object overrides equals.
     */
    static final class Wrapper {
        private final Object referent;

        public Wrapper(Object referent) {
            this.referent = referent;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof Wrapper) {
                return ((Wrapper) o).referent == referent;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(referent);
        }
    }
}
