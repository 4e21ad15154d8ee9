/*
 * Declares a readable title and description, plus attaching a non-null heap marker.
 */
package com.alvero.ui;

import com.alvero.core.snapshot.HeapMarker;

import org.jetbrains.annotations.NotNull;

public interface Labeled {
    String getTitle();

    String getDescription();

    void attach(@NotNull HeapMarker marker);
}
