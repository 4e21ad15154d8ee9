package com.alvero.ui.laf.button.theme;

import com.alvero.annotations.NotNull;
import com.alvero.ui.IconSet;

import javax.swing.UIDefaults;

/**
 * A part of the look and feel's theme. The look and feel first calls init() on every part, then
 * applyTo() on every part, so a part may read another part's initialized state while it applies.
 */
public interface ThemePart {
    /**
     * Called on every part before any part's applyTo, and again each time the theme is reapplied.
     */
    void init();

    void applyTo(@NotNull UIDefaults defaults, @NotNull IconSet icons);
}
