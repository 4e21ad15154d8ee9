package com.alvero.ak.allocation;

import com.alvero.laf.metal.Theme;
import com.alvero.ui.ColorSwatch;
import com.alvero.graph.ThreadStateFlags;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public enum ThreadState {

    /**
     * Each state has a display label and a theme color; the swatch is built once per constant.
     */
    NEW ("New", Theme.threadColors.newColor),
    RUNNABLE ("Runnable", Theme.threadColors.runnableColor),
    TERMINATED ("Terminated", Theme.threadColors.terminatedColor),
    BLOCKED ("Blocked", Theme.threadColors.blockedColor),
    PARKED ("Parked", Theme.threadColors.parkedColor),
    SLEEPING ("Sleeping", Theme.threadColors.sleepingColor),
    WAITING ("Waiting", Theme.threadColors.waitingColor),
    WAITING_IN_NATIVE ("Waiting in native", Theme.threadColors.waitingNativeColor),
    WAITING_WITH_TIMEOUT ("Waiting with timeout", Theme.threadColors.waitingTimeoutColor),
    UNKNOWN ("Unknown", Theme.threadColors.unknownColor);

    @NotNull
    public final String label;
    @NotNull
    public final Color color;
    @NotNull
    public final ColorSwatch swatch;

    ThreadState(@NotNull String label, @NotNull Color color) {
        this.label = label;
        this.color = color;
        swatch = new ColorSwatch(color);
    }

    // status is a set of thread state bit flags
    @NotNull
    public static ThreadState fromStatus(int status) {
        // -1 and 0 are checked before any bit test; the order of the checks below sets priority
        // when several flags are set.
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
