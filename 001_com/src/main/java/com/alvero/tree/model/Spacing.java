package com.alvero.tree.model;

import com.alvero.ui.Dimens;
import com.alvero.ui.DpiScale;

import org.jetbrains.annotations.NotNull;

public final class Spacing {

    public static @NotNull Spacing DEFAULT = new Spacing();

    /** The gap between an icon and the text of a cell (the snapshot tables' appendSpacing). */
    public static final @NotNull DpiScale GAP = DpiScale.SPACE;

    public final int gap = Dimens.scaled(0.25);  // between the title and the sort indicator
    /**
     * Trailing space after the sort indicator, and also the heading's minimum width.
     */
    public final int edge = Dimens.scaled(0.25);

    private Spacing() {}
}
