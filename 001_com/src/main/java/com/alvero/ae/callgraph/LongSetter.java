/*
 * Writes a long value into an object of type T; usable as a lambda.
 */
package com.alvero.ae.callgraph;

@FunctionalInterface
public interface LongSetter<T> {
    void set(T t, long value);
}
