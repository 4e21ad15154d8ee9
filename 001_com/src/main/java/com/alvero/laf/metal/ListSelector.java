/*
 * Picks an item from a fixed list by animation progress, stepping from the first item toward the
 * last.
 */
package com.alvero.laf.metal;

import com.alvero.util2.Checks;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ListSelector<Type> implements ProgressListener {
    
    @NotNull
    private final List<? extends Type> items;
    
    @NotNull
    private Type value;
    
    public ListSelector(@NotNull List<? extends Type> items) {
        if (items == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // An empty list goes to Checks.fail, since the first item becomes the starting value.
        if (items.size() <= 0) {
            Checks.fail();
        }
        this.items = items;
        value = items.get(0);
    }
    
    @NotNull
    public Type getValue() {
        Object result = value;
        if (result == null) {
            //noinspection ConstantConditions
            throw new IllegalStateException("Method must not return null");
        }
        return (Type) result;
    }
    
    @Override
    public void onProgress(double progress) {
        // Truncation means the last item appears only at progress 1. With 4 items, progress 0.9
        // gives index (int) 2.7 = 2.
        int index = (int)((items.size() - 1) * progress);
        value = items.get(index);
    }
}
