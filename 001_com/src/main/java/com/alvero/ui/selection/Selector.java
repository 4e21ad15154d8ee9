package com.alvero.ui.selection;

import com.alvero.ui.laf.HiDpi;

import org.jetbrains.annotations.NotNull;

/**
 * Takes the choice of a radio menu item that stands for one {@link HiDpi} option.
 */
public interface Selector {
    /**
     * Called with the option whose radio menu item was chosen.
     */
    void select(@NotNull HiDpi option);
}
