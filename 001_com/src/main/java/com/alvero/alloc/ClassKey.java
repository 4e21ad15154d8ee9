/*
 * Wraps one int key as a value object whose equality and hash code both come from that int alone,
 * so instances work as hash map keys.
 */
package com.alvero.alloc;

public final class ClassKey {
    private final int key;

    public ClassKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return this.key;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ClassKey)) {
            return false;
        } else {
            return this.key == ((ClassKey)other).key;
        }
    }

    @Override
    public int hashCode() {
        return this.key;
    }
}
