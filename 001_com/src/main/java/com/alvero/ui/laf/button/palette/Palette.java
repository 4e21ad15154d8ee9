package com.alvero.ui.laf.button.palette;

import com.alvero.annotations.NotNull;
import com.alvero.ui.IconSet;
import com.alvero.ui.laf.button.theme.ThemePart;

import javax.swing.UIDefaults;

/**
 * A group of theme colors and sizes. init() runs once the look and feel has set its base defaults;
 * install() puts the group's entries into the defaults table. Both do nothing by default.
 */
public abstract class Palette implements ThemePart {
    @Override
    public void init() {
    }

    public void install(@NotNull UIDefaults defaults, @NotNull IconSet icons) {
    }

    /**
     * Final, so subclasses customise install. The apply step of ThemePart therefore always goes
     * through install.
     */
    @Override
    public final void applyTo(@NotNull UIDefaults defaults, @NotNull IconSet icons) {
        install(defaults, icons);
    }
}
