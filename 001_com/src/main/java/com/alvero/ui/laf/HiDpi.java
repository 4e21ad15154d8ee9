/*
 * Keeps one static selection shared by the whole process, starting at BRIGHT; setCurrent replaces
 * it, and isLight, isEnabled and isBrightTheme each read it through getCurrent and report whether
 * it is not DARK.
 */
package com.alvero.ui.laf;

import com.alvero.annotations.NotNull;

/**
 * Holds one process-wide selection, BRIGHT by default.
 */
public enum HiDpi {

    BRIGHT(0), DARK(1);

    /**
     * Fixed per constant: 0 for BRIGHT and 1 for DARK.
     */
    private final int id;

    @NotNull
    private static HiDpi current = BRIGHT;

    HiDpi(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Anything other than DARK counts as light.
     */
    public static boolean isLight() {
        return getCurrent() != DARK;
    }

    public static boolean isEnabled() {
        return isLight();
    }

    public static boolean isBrightTheme() {
        return isLight();
    }

    public static @NotNull HiDpi getCurrent() {
        return current;
    }

    public static void setCurrent(@NotNull HiDpi current) {
        // Every later call to the three checks sees this new value.
        HiDpi.current = current;
    }
}
