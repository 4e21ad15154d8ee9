/*
 * Maps an integer thread-state bit mask to display states, each with a label, a color from the
 * selection palette and a dot icon built from that color. fromJvmState decodes a mask by testing
 * bits in a fixed order, and toJvmState returns one representative mask per state. Colors are read
 * once, when the enum class initializes, so each constant keeps the palette color of that moment.
 */
package com.alvero.ae.statistics;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.ThreadFlags;
import com.alvero.ui.DotIcon;
import com.alvero.ae.ai.button.ThemeColors;

import java.awt.Color;

public enum ThreadState {

    NEW("New", ThemeColors.selectionPalette.newColor),
    RUNNABLE("Runnable", ThemeColors.selectionPalette.runnableColor),
    TERMINATED("Terminated", ThemeColors.selectionPalette.terminatedColor),
    BLOCKED("Blocked", ThemeColors.selectionPalette.blockedColor),
    PARKED("Parked", ThemeColors.selectionPalette.parkedColor),
    SLEEPING("Sleeping", ThemeColors.selectionPalette.sleepingColor),
    WAITING("Waiting", ThemeColors.selectionPalette.waitingColor),
    WAITING_IN_NATIVE("Waiting in native", ThemeColors.selectionPalette.waitingInNativeColor),
    WAITING_WITH_TIMEOUT("Waiting with timeout", ThemeColors.selectionPalette.waitingWithTimeoutColor),
    UNKNOWN("Unknown", ThemeColors.selectionPalette.unknownColor);

    @NotNull
    public final String label;
    @NotNull
    public final Color color;
    @NotNull
    public final DotIcon swatchStyle;

    private ThreadState(@NotNull String label, @NotNull Color color) {
        this.label = label;
        this.color = color;
        // The icon is built once per constant, so every use of a state shares one icon instance.
        this.swatchStyle = new DotIcon(color);
    }

    @NotNull
    public static ThreadState fromJvmState(int jvmState) {
        final ThreadState result;
        // The order of tests settles masks with several bits set: -1 comes first because it has
        // every bit set and would otherwise match BLOCKED, and 1024 wins over the waiting bits, so
        // 1024|128 gives BLOCKED.
        if (jvmState == -1) {
            result = UNKNOWN;
        } else if (jvmState == 0) {
            result = NEW;
        } else if ((jvmState & 1024) != 0) {
            result = BLOCKED;
        } else if ((jvmState & 5) == 5) {
            // Both the 1 and the 4 flags are set
            result = ThreadFlags.hasFlag(jvmState) ? WAITING_IN_NATIVE : RUNNABLE;
        } else if ((jvmState & 2) != 0) {
            result = TERMINATED;
        } else if ((jvmState & 128) != 0) {
            // Inside the 128 group, 64 beats 512 and 512 beats 32; for example 128|64|512 = 704
            // gives SLEEPING, and 128 alone gives WAITING.
            if ((jvmState & 64) != 0) {
                result = SLEEPING;
            } else if ((jvmState & 512) != 0) {
                result = PARKED;
            } else if ((jvmState & 32) != 0) {
                result = WAITING_WITH_TIMEOUT;
            } else {
                result = WAITING;
            }
        } else {
            // Reached by masks with none of the tested bits, such as 1 without 4, or 8 alone.
            result = UNKNOWN;
        }
        return result;
    }

    public static int toJvmState(@NotNull ThreadState state) {
        // Apart from RUNNABLE and WAITING_IN_NATIVE, whose decoding depends on
        // ThreadFlags.hasFlag, each mask decodes back to the same state through fromJvmState, e.g.
        // PARKED 640 = 512|128 and WAITING_WITH_TIMEOUT 160 = 128|32.
        switch (state) {
            case NEW:
                return 0;
            case RUNNABLE:
                return 5;
            case TERMINATED:
                return 2;
            case BLOCKED:
                return 1024;
            case PARKED:
                return 640;
            case SLEEPING:
                return 192;
            case WAITING:
                return 128;
            case WAITING_IN_NATIVE:
                return 0x800000 | 5;
            case WAITING_WITH_TIMEOUT:
                return 160;
            case UNKNOWN:
                return -1;
            default:
                throw new MatchException(null,null);
        }
    }
}
