/*
 * Declares one shared, non-null label string for the timeline code to reuse.
 */
package com.alvero.ae.timeline;

import com.alvero.annotations.NotNull;

public interface ThreadLabels {
    @NotNull String INTERNAL_THREADS = "Internal threads{n}";
}
