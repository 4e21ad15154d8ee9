/*
 * Holds fixed label and description strings for retained and shallow object sizes, both measured
 * in bytes, as shared constants.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;

public final class SizeLabels {
    public static final @NotNull String retainedSizeLabel = "Retained Size";
    public static final @NotNull String retainedSizeDescription = "Retained size of objects (in bytes)";

    public static final @NotNull String shallowSizeLabel = "Shallow Size";
    public static final @NotNull String shallowSizeDescription = "Shallow size of objects (in bytes)";
}
