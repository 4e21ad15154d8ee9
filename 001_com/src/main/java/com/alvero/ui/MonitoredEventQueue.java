/*
 * Dispatches every AWT event through a remapping step and catches anything dispatch throws.
 * remapMouseEvent runs first: on Linux or Unix it turns extra mouse buttons into wheel scrolls or
 * lower button numbers, and then super.dispatchEvent runs. Any Throwable is classified by the
 * method names of its top stack frames or by substrings of its formatted trace. Each error is then
 * ignored, logged up to three times per kind, or shown to the user through SwingUtils2.showError.
 * The only state is the per-instance monitorCounts array, and only dispatchEvent touches it.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.support.Platform;
import com.alvero.support.Utils;
import com.alvero.ag.log.LogFormat;
import com.alvero.ag.log.Logger2;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

public final class MonitoredEventQueue extends EventQueue {
    /**
     * Cap on how many times each monitored error kind is logged per queue; with 3, the fourth and
     * later errors of that kind are dropped without logging or display.
     */
    private static final int MAX_ERRORS_PER_TYPE = 3;

    /**
     * Indexed by classifier value; only slots 1 to 6 are ever incremented, the rest stay zero.
     * Counts belong to this queue instance and are never reset.
     */
    private final @NotNull int[] monitorCounts = new int[16];

    static @NotNull AWTEvent remapMouseEvent(@NotNull AWTEvent event) {
        Platform platform = Platform.getCurrent();
        // Every platform that is neither Linux nor Unix gets the event back unchanged, so the
        // remapping below runs only there.
        if ((!platform.isLinux() && !platform.isUnix())) {
            return event;
        }

        // Extra buttons 4/5 become shift-wheel scrolling, buttons 6/7 are shifted down to buttons 4/5
        if (event instanceof MouseEvent) {
            MouseEvent me = (MouseEvent) event;

            int button = me.getButton();
            if (button == 4 || button == 5) {
                // Button 4 becomes one upward wheel notch (rotation -1) and button 5 one downward
                // (rotation +1), with Shift added to the modifiers; the original click count is
                // passed as the scroll amount, while the wheel event's own click count is 0.
                return new MouseWheelEvent(
                  me.getComponent(),
                  MouseEvent.MOUSE_WHEEL,
                  me.getWhen(),
                  me.getModifiersEx() | InputEvent.SHIFT_DOWN_MASK,
                  me.getX(), me.getY(), 0,
                  false,
                  MouseWheelEvent.WHEEL_UNIT_SCROLL,
                  me.getClickCount(),
                  button == 4 ? -1 : 1
                );
            }

            // Button numbers drop by two: button 6 is reported as 4 with modifier bit 14 (1 << (8
            // + 6)) set, and button 7 as 5 with bit 15; the click count is forced to 1.
            if (button == 6 || button == 7) {
                return new MouseEvent(
                  me.getComponent(),
                  me.getID(),
                  me.getWhen(),
                  me.getModifiersEx() | (1 << (8 + button)),
                  me.getX(), me.getY(), 1,
                  me.isPopupTrigger(),
                  me.getButton() - 2
                );
            }
        }

        return event;
    }

    @Override
    protected void dispatchEvent(AWTEvent event2) {
        try {
            // Remapping happens before dispatch, so on Linux or Unix listeners never receive the
            // raw button 4 to 7 events.
            super.dispatchEvent(remapMouseEvent(event2));
        } catch (Throwable error) {
            final int ignore = -1;
            final int skip = 0;
            final int monitor = 1;

            // Checks run in order and the first match wins. For example, an
            // ArrayIndexOutOfBoundsException whose top frame is displayChanged becomes 4 and never
            // reaches the default-screen-device test below. Unmatched errors stay 0.
            int classifier = skip;

            StackTraceElement[] trace = error.getStackTrace();
            if (isLocationOnScreenError(trace)) {
                classifier = ignore;
            } else if (isPostProcessKeyError(trace)) {
                classifier = monitor;
            } else if (isToolTipMouseError(trace)) {
                classifier = 2;
            } else if (isMouseExitError(trace)) {
                classifier = 3;
            } else if (isDisplayChangedError(error, trace)) {
                classifier = 4;
            } else if (isNullSurfaceError(error)) {
                classifier = 5;
            } else if (isBufImgCastError(error)) {
                classifier = 6;
            }

            if (classifier < 0) {
                Utils.noOp();
            } else if (classifier > 0) {
                // Example: a fourth tooltip error finds monitorCounts[2] already at 3, so it is
                // neither logged nor shown.
                if (monitorCounts[classifier] < MAX_ERRORS_PER_TYPE) {
                    Logger2.error(error);
                    monitorCounts[classifier]++;
                }
            } else if (isDefaultScreenDeviceError(error, trace) || isBackBufferError(error, trace)) {
                Logger2.error(error);
                SwingUtils2.showError(new RuntimeException("ui::monitor-reconfigure"));
            } else {
                SwingUtils2.showError(error);
            }
        }
    }

    /**
     * Matches on substrings of the whole formatted trace, so all four strings must appear
     * somewhere in it, not necessarily in the top frame.
     */
    private static boolean isBufImgCastError(@NotNull Throwable error) {
        String stackTrace = LogFormat.stackTraceOf(error);
        return
          stackTrace.contains("java.lang.ClassCastException") &&
          stackTrace.contains("BufImgSurfaceData") &&
          stackTrace.contains("XRSurfaceData") &&
          stackTrace.contains("sun.java2d")
          ;
    }

    private static boolean isDefaultScreenDeviceError(@NotNull Throwable error, StackTraceElement[] trace) {
        return
          error instanceof ArrayIndexOutOfBoundsException &&
          trace.length > 0 &&
          "getDefaultScreenDevice".equals(trace[0].getMethodName());
    }

    private static boolean isBackBufferError(@NotNull Throwable error, StackTraceElement[] trace) {
        return
          error instanceof IllegalStateException &&
          trace.length > 0 &&
          "getBackBuffer".equals(trace[0].getMethodName());
    }

    /**
     * Tested before isBufImgCastError in dispatchEvent, so a trace that matches both is classified
     * 5.
     */
    private static boolean isNullSurfaceError(@NotNull Throwable error) {
        String stackTrace = LogFormat.stackTraceOf(error);
        return
          stackTrace.contains("java.lang.ClassCastException") &&
          stackTrace.contains("NullSurfaceData") &&
          stackTrace.contains("sun.java2d");
    }

    /**
     * The length check keeps indexes 0 to 2 in range; the top three frames must be exactly this
     * call chain, outermost last.
     */
    private static boolean isLocationOnScreenError(@NotNull StackTraceElement[] trace) {
        return
          trace.length >= 3 &&
          "getLocationOnScreen_NoTreeLock".equals(trace[0].getMethodName()) &&
          "getLocationOnScreen".equals(trace[1].getMethodName()) &&
          "getTextLocation".equals(trace[2].getMethodName());
    }

    /**
     * The length check guards trace[1]; the same frames lower down in the trace do not match.
     */
    private static boolean isPostProcessKeyError(@NotNull StackTraceElement[] trace) {
        return
          trace.length > 1 &&
          "getWindowAncestor".equals(trace[0].getMethodName()) &&
          "postProcessKeyEvent".equals(trace[1].getMethodName());
    }

    private static boolean isToolTipMouseError(@NotNull StackTraceElement[] trace) {
        return
          trace.length > 1 &&
          "initiateToolTip".equals(trace[0].getMethodName()) &&
          "mouseEntered".equals(trace[1].getMethodName());
    }

    private static boolean isMouseExitError(@NotNull StackTraceElement[] trace) {
        return
          trace.length > 1 &&
          "mouseExited".equals(trace[0].getMethodName()) &&
          "processMouseEvent".equals(trace[1].getMethodName());
    }

    /**
     * Only the top frame's method name is checked here, unlike the two-frame patterns above.
     */
    private static boolean isDisplayChangedError(@NotNull Throwable error, @NotNull StackTraceElement[] trace) {
        return
          error instanceof ArrayIndexOutOfBoundsException &&
          trace.length > 1 &&
          "displayChanged".equals(trace[0].getMethodName());
    }
}
