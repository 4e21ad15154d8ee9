/*
 * Callback that receives a value together with an address.
 */
package com.alvero.allocation;

public interface ValueProcessor {
    void processValue(long address, long value);
}
