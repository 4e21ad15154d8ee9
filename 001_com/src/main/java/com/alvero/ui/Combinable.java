/*
 * Extends Labeled with an operation that takes two non-null heap markers.
 */
package com.alvero.ui;

import com.alvero.core.snapshot.HeapMarker;

import org.jetbrains.annotations.NotNull;

public interface Combinable extends Labeled {
    void combine(@NotNull HeapMarker marker1, @NotNull HeapMarker marker2);
}
