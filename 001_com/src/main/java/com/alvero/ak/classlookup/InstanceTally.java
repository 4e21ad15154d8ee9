/*
 * Holds a running long total that can be increased, and formats it as text, caching the string
 * until the next add.
 */
package com.alvero.ak.classlookup;

import com.alvero.ak.allocation.ValueFormatter2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InstanceTally {
    private long myValue;
    @Nullable
    private String cachedText;

    public InstanceTally(long value) {
        myValue = value;
    }

    public long getValue() {
        return myValue;
    }

    public void add(long value) {
        myValue += value;
        // Clearing the cache makes the next formatText call format the new total.
        cachedText = null;
    }

    @NotNull
    public String formatText() {
        String result = cachedText;
        if (result == null) {
            result = ValueFormatter2.formatCount(myValue);
            cachedText = result;
        }
        return result;
    }
}
