/*
 * Hands out indexes into a cycling list of theme-aware colour schemes, skipping up to two reserved
 * indexes so that a caller can keep a new colour from matching colours it has already used. The
 * cursor, reservedA and reservedB are the state shared by nextIndex and the setters, and reset
 * clears both reservations and rewinds the cursor to the first scheme.
 */
package com.alvero.ak.render;

import com.alvero.ui.ThemeAwareColor;
import com.alvero.util2.Checks;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

final class ColorPalette {
    private static final @NotNull ThemeAwareColor GOLD_SCHEME   = new ThemeAwareColor(new Color(255, 201, 90, 255), new Color(131, 16, 16, 0xff & 142));
    private static final @NotNull ThemeAwareColor CORAL_SCHEME  = new ThemeAwareColor(new Color(255, 117, 81, 255), new Color(255, 137, 107, 0xff & 75));
    private static final @NotNull ThemeAwareColor ORANGE_SCHEME = new ThemeAwareColor(new Color(255, 157, 38, 255), new Color(170, 73, 48, 0xff & 183));
    private static final @NotNull ThemeAwareColor YELLOW_SCHEME = new ThemeAwareColor(new Color(236, 234, 0, 255), new Color(147, 103, 35, 255));

    public void setSchemes(@NotNull ThemeAwareColor[] schemes) {
        this.schemes = schemes;
    }

    public @NotNull ThemeAwareColor[] getSchemes() {
        return schemes;
    }

    /**
     * nextIndex hands out schemes in this order, and getColor reads from it by index.
     */
    private @NotNull ThemeAwareColor[] schemes = {GOLD_SCHEME, CORAL_SCHEME, ORANGE_SCHEME, YELLOW_SCHEME};
    private int cursor;

    /**
     * -1 means no reservation, and the setters accept any value from -1 up to getSchemeCount() -
     * 1.
     */
    private int reservedA = -1;
    private int reservedB = -1;

    public ColorPalette() {
    }

    public int getSchemeCount() {
        return this.schemes.length;
    }

    public final @NotNull Color getColor(int index) {
        return schemes[index];
    }

    // returns the next scheme index, skipping the two reserved ones
    public final int nextIndex() {
        // Steps past reserved indexes, wrapping modulo the scheme count, then stores the following
        // index as the next start. For example, with four schemes, cursor 1 and reservations 1 and
        // 2, it returns 3 and leaves the cursor at 0.
        int cursor = this.cursor;
        while (cursor == this.reservedA || cursor == this.reservedB) {
            cursor = (cursor + 1) % this.schemes.length;
        }

        this.cursor = (cursor + 1) % this.schemes.length;
        return cursor;
    }

    public final void reset() {
        reservedA = -1;
        reservedB = -1;

        cursor = 0;
    }

    /**
     * Anything outside 0 to getSchemeCount() - 1 is reported through Checks.fail.
     */
    public final void setCursor(int cursor) {
        if (cursor < 0) {
            Checks.fail();
        }
        if (cursor >= getSchemeCount()) {
            Checks.fail();
        }
        this.cursor = cursor;
    }

    public final void setReservedA(int reservedA) {
        if (reservedA < -1) {
            Checks.fail();
        }
        if (reservedA >= getSchemeCount()) {
            Checks.fail();
        }
        this.reservedA = reservedA;
    }

    public final void setReservedB(int reservedB) {
        if (reservedB < -1) {
            Checks.fail();
        }
        if (reservedB >= getSchemeCount()) {
            Checks.fail();
        }
        this.reservedB = reservedB;
    }
}
