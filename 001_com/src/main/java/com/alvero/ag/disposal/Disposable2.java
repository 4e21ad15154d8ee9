/*
 * Single-method callback that releases a resource when its owning container is disposed.
 */
package com.alvero.ag.disposal;

@FunctionalInterface
public interface Disposable2 {
    void dispose();
}
