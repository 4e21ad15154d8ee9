/*
 * Wraps an ObjectMap so callers can use null as a key. Put, get, forEach, forEachValue and clear
 * each branch on a null key or handle the separate slot before delegating to the backing map. A
 * null value stored under the null key is treated as absent by size and by both traversals.
 */
package com.alvero.util;

import app.hash.BiVisitor;
import app.hash.ObjectMap;
import app.hash.Visitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hash map that also accepts a null key; the value for the null key is kept apart from the backing map.
 */
public final class NullKeyMap<K, V> {
    @Nullable
    V nullKeyValue;
    @NotNull
    private final ObjectMap<K, V> map;

    public NullKeyMap(int initialCapacity, float loadFactor) {
        map = new ObjectMap<>(initialCapacity, loadFactor);
    }

    public V put(@Nullable K key, @Nullable V value) {
        if (key == null) {
            V oldValue = nullKeyValue;
            nullKeyValue = value;
            return oldValue;
        } else {
            return map.put(key, value);
        }
    }

    public V get(@Nullable K key) {
        if (key == null) {
            return nullKeyValue;
        } else {
            return map.get(key);
        }
    }

    /**
     * For example, two backing entries plus put(null, v) give 3, while put(null, null) keeps the
     * count at 2.
     */
    public int size() {
        int base = map.size();
        return nullKeyValue != null ? base + 1 : base;
    }

    public boolean forEach(@NotNull BiVisitor<K, V> entryVisitor) {
        if (entryVisitor == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (nullKeyValue != null && !entryVisitor.execute(null, nullKeyValue)) {
            return false;
        } else {
            return map.forEachEntry(entryVisitor);
        }
    }

    public boolean forEachValue(@NotNull Visitor<V> visitor) {
        if (visitor == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (nullKeyValue != null && !visitor.execute(nullKeyValue)) {
            return false;
        } else {
            return map.forEachValue(visitor);
        }
    }

    public void clear() {
        nullKeyValue = null;
        map.clear();
    }
}
