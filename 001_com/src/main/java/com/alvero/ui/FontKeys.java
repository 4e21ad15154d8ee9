/*
 * Describes a font variant as an immutable value: two optional flags, where null means
 * unspecified, and a relative level. Each with and level method returns a new instance, so shared
 * constants such as BASE are never changed. For example LEVEL_2 is new FontKeys().lowerLevel(2),
 * which calls shiftLevel(-2) and gives level 0 - 2 = -2 with both flags unset.
 */
package com.alvero.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FontKeys {

    public static final FontKeys BASE = new FontKeys().withFirstTrue();
    public static final FontKeys LEVEL_1 = new FontKeys().lowerLevel(1);
    public static final FontKeys LEVEL_2 = new FontKeys().lowerLevel(2);
    /** Menu accelerator text: two levels below the menu font, as Theme.MenuTheme derives it. */
    public static final FontKeys ACCELERATOR = LEVEL_2;

    @Nullable
    private final Boolean firstFlag;
    @Nullable
    private final Boolean secondFlag;
    private final int level;

    public FontKeys() {
        this(null, null, 0);
    }

    private FontKeys(@Nullable Boolean firstFlag, @Nullable Boolean secondFlag, int level) {
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.level = level;
    }

    /**
     * Null counts as neither true nor false, so for an unset flag both isFirstTrue and
     * isFirstFalse return false; the same holds for the second flag.
     */
    boolean isFirstTrue() {
        return Boolean.TRUE.equals(firstFlag);
    }

    boolean isSecondTrue() {
        return Boolean.TRUE.equals(secondFlag);
    }

    boolean isFirstFalse() {
        return Boolean.FALSE.equals(firstFlag);
    }

    boolean isSecondFalse() {
        return Boolean.FALSE.equals(secondFlag);
    }

    int getLevel() {
        return level;
    }

    @NotNull
    public FontKeys withFirstTrue() {
        return new FontKeys(true, secondFlag, level);
    }

    @NotNull
    public FontKeys withFirstFalse() {
        return new FontKeys(false, secondFlag, level);
    }

    @NotNull
    public FontKeys withSecondTrue() {
        return new FontKeys(firstFlag, true, level);
    }

    @NotNull
    public FontKeys withSecondFalse() {
        return new FontKeys(firstFlag, false, level);
    }

    /**
     * Deltas are added with no bounds, so levels below zero are normal.
     */
    @NotNull
    public FontKeys shiftLevel(int delta) {
        return new FontKeys(firstFlag, secondFlag, level + delta);
    }

    @NotNull
    public FontKeys lowerLevel(int delta) {
        FontKeys key = shiftLevel(-delta);
        if (key == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return key;
    }

}
