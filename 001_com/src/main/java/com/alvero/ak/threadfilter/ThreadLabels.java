/*
 * Shared label text for the internal-threads group, kept as an interface constant.
 */
package com.alvero.ak.threadfilter;

import org.jetbrains.annotations.NotNull;

public interface ThreadLabels {
    @NotNull
    String internalLabel = "Internal threads{n}";
}
