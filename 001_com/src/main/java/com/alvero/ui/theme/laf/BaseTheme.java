/*
 * Root of the theme classes: the constructor calls the overridable init, and install is a hook
 * that does nothing here.
 */
package com.alvero.ui.theme.laf;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;
import com.alvero.ui.IconSet;
import com.alvero.ui.laf.button.palette.Palette;

import javax.swing.UIDefaults;

public class BaseTheme extends Palette {
    public BaseTheme() {
        // init runs before subclass field initializers, so a field set by init must not have its
        // own initializer or that value would overwrite it.
        init();
    }

    public void init() {
    }

    public void install(@NotNull UIDefaults defaults, @NotNull IconSet iconSet) {
        Utils.noOp();
    }
}
