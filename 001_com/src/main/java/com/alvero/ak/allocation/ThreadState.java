/*
 * Turns an integer set of status bit flags into one of a fixed set of display states. Each state
 * carries a text label, a color and a ColorSwatch built from that color.
 */
package com.alvero.ak.allocation;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ui.ColorSwatch;
import com.alvero.graph.ThreadStateFlags;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public enum ThreadState {

    /**
     * Colors are read from ThemeColors.selectionPalette once, when the enum class initializes; a
     * later change to that palette does not reach these constants.
     */
    NEW ("New", ThemeColors.selectionPalette.newColor),
    RUNNABLE ("Runnable", ThemeColors.selectionPalette.runnableColor),
    TERMINATED ("Terminated", ThemeColors.selectionPalette.terminatedColor),
    BLOCKED ("Blocked", ThemeColors.selectionPalette.blockedColor),
    PARKED ("Parked", ThemeColors.selectionPalette.parkedColor),
    SLEEPING ("Sleeping", ThemeColors.selectionPalette.sleepingColor),
    WAITING ("Waiting", ThemeColors.selectionPalette.waitingColor),
    WAITING_IN_NATIVE ("Waiting in native", ThemeColors.selectionPalette.waitingInNativeColor),
    WAITING_WITH_TIMEOUT ("Waiting with timeout", ThemeColors.selectionPalette.waitingWithTimeoutColor),
    UNKNOWN ("Unknown", ThemeColors.selectionPalette.unknownColor);

    @NotNull
    public final String label;
    @NotNull
    public final Color color;
    @NotNull
    public final ColorSwatch swatch;

    ThreadState(@NotNull String label, @NotNull Color color) {
        this.label = label;
        this.color = color;
        // The swatch is built once per constant from the same color, so label, color and swatch
        // always stay consistent.
        swatch = new ColorSwatch(color);
    }

    // status is a set of thread state bit flags
    @NotNull
    public static ThreadState fromStatus(int status) {
        // The tests run in this order and the first match wins. So 0x405 gives BLOCKED even though
        // bits 1 and 4 are both set, and -1 and 0 are caught before any bit test.
        if (status == -1) {
            return UNKNOWN;
        } else if (status == 0) {
            return NEW;
        } else if ((status & 0x400) != 0) {
            return BLOCKED;
        } else if ((status & 5) == 5) {
            return ThreadStateFlags.isMarked(status) ? WAITING_IN_NATIVE : RUNNABLE;
        } else if ((status & 2) != 0) {
            return TERMINATED;
        } else if ((status & 0x80) != 0) {
            if ((status & 0x40) != 0) {
                return SLEEPING;
            } else if ((status & 0x200) != 0) {
                return PARKED;
            } else if ((status & 0x20) != 0) {
                return WAITING_WITH_TIMEOUT;
            } else {
                return WAITING;
            }
        } else {
            return UNKNOWN;
        }
    }

}
