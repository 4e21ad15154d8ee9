/*
 * Callback that Disposer calls once when it tears down its registrations.
 */
package com.alvero.di;

public interface Disposable2 {
    void dispose();
}
