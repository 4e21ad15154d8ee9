/*
 * Dispatches events after first rewriting some mouse events, and catches anything thrown while an
 * event is handled. A caught throwable is classified by its type, its trace text and the method
 * names at the top of its stack. One kind is dropped silently, and six known kinds are each logged
 * at most three times. Everything else goes to SwingUtils.showError, with screen-device and
 * back-buffer failures replaced by a monitor-reconfiguration error. The per-kind counters belong
 * to the instance and are not reset.
 */
package com.alvero.ui;

import com.alvero.support.Platform;
import com.alvero.util2.logging.ExceptionUtil;
import com.alvero.util2.log.Log;
import com.alvero.util2.MathUtils;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import org.jetbrains.annotations.NotNull;

/**
 * Event queue that remaps extra mouse buttons and handles known JDK errors thrown while dispatching events.
 */
public final class SafeEventQueue extends EventQueue {
    @NotNull
    private final int[] errorCounts = new int[16];

    @Override
    protected void dispatchEvent(AWTEvent e) {
        try {
            // The remapping runs inside the try, so a failure there is handled like any dispatch
            // error.
            AWTEvent eventToDispatch = remapMouseEvent(e);
            super.dispatchEvent(eventToDispatch);
        } catch (Throwable t) {
            StackTraceElement[] stack = t.getStackTrace();

            // 0 means unknown, -1 means ignored and positive values index errorCounts. The first
            // matching check wins, so the order decides when a stack fits more than one.
            int errorId = 0;
            if (isLocationOnScreenStack(stack)) {
                errorId = -1;
            } else if (isWindowAncestorStack(stack)) {
                errorId = 1;
            } else if (isToolTipStack(stack)) {
                errorId = 2;
            } else if (isMouseExitStack(stack)) {
                errorId = 3;
            } else if (isDisplayChangedError(t, stack)) {
                errorId = 4;
            } else if (isNullSurfaceCastError(t)) {
                errorId = 5;
            } else if (isBufImgCastError(t)) {
                errorId = 6;
            }

            if (errorId < 0) {
                MathUtils.ignore();
            } else if (errorId > 0) {
                // For example, the fourth tooltip failure (id 2) finds errorCounts[2] == 3 and is
                // no longer logged.
                if (errorCounts[errorId] < 3) {
                    Log.logThrowable(t);
                    errorCounts[errorId]++;
                }
            } else {
                // Unknown errors: screen-device and back-buffer failures are logged and reported
                // with a generic message key, while other throwables are shown as they are.
                if (isDefaultScreenDeviceError(t, stack) || isBackBufferError(t, stack)) {
                    Log.logThrowable(t);
                    SwingUtils.showError(new RuntimeException("ui::monitor-reconfigure"));
                } else {
                    SwingUtils.showError(t);
                }
            }
        }
    }

    private static boolean isBufImgCastError(@NotNull Throwable t) {
        // Matches against the text of the whole stack trace, not only the top frame, and needs all
        // four fragments.
        String stackTrace = ExceptionUtil.getStackTrace(t);
        return stackTrace.contains("java.lang.ClassCastException") &&
            stackTrace.contains("BufImgSurfaceData") &&
            stackTrace.contains("XRSurfaceData") &&
            stackTrace.contains("sun.java2d");
    }

    private static boolean isDefaultScreenDeviceError(@NotNull Throwable t, StackTraceElement[] stack) {
        // Only the method name of the top frame is checked.
        return t instanceof ArrayIndexOutOfBoundsException &&
            stack.length > 0 &&
            "getDefaultScreenDevice".equals(stack[0].getMethodName());
    }

    private static boolean isBackBufferError(@NotNull Throwable t, StackTraceElement[] stack) {
        return t instanceof IllegalStateException &&
            stack.length > 0 &&
            "getBackBuffer".equals(stack[0].getMethodName());
    }

    private static boolean isNullSurfaceCastError(@NotNull Throwable t) {
        String stackTrace = ExceptionUtil.getStackTrace(t);
        return stackTrace.contains("java.lang.ClassCastException") &&
            stackTrace.contains("NullSurfaceData") &&
            stackTrace.contains("sun.java2d");
    }

    private static boolean isLocationOnScreenStack(@NotNull StackTraceElement[] stack) {
        // The length check makes sure the three frames read here exist, and all three method names
        // must match in order.
        return stack.length >= 3 &&
            "getLocationOnScreen_NoTreeLock".equals(stack[0].getMethodName()) &&
            "getLocationOnScreen".equals(stack[1].getMethodName()) &&
            "getTextLocation".equals(stack[2].getMethodName());
    }

    private static boolean isWindowAncestorStack(@NotNull StackTraceElement[] stack) {
        // The length check guarantees the two frames read here exist.
        return stack.length > 1 &&
            "getWindowAncestor".equals(stack[0].getMethodName()) &&
            "postProcessKeyEvent".equals(stack[1].getMethodName());
    }

    private static boolean isToolTipStack(@NotNull StackTraceElement[] stack) {
        return stack.length > 1 &&
            "initiateToolTip".equals(stack[0].getMethodName()) &&
            "mouseEntered".equals(stack[1].getMethodName());
    }

    private static boolean isMouseExitStack(@NotNull StackTraceElement[] stack) {
        return stack.length > 1 &&
            "mouseExited".equals(stack[0].getMethodName()) &&
            "processMouseEvent".equals(stack[1].getMethodName());
    }

    private static boolean isDisplayChangedError(@NotNull Throwable t, @NotNull StackTraceElement[] stack) {
        // Matches an index error whose top frame is displayChanged.
        return t instanceof ArrayIndexOutOfBoundsException &&
            stack.length > 1 &&
            "displayChanged".equals(stack[0].getMethodName());
    }

    /**
     * On the supported platforms, remaps mouse buttons 4 and 5 to wheel scrolling
     * and mouse buttons 6 and 7 to buttons 4 and 5.
     */
    @SuppressWarnings("deprecation")
    @NotNull
    static AWTEvent remapMouseEvent(@NotNull AWTEvent e) {
        // Only Linux and macOS events are remapped; on other platforms events pass through
        // unchanged.
        Platform platform = Platform.getInstance();
        if (!platform.isLinux() && !platform.isMac()) {
            return e;
        }
        if (e instanceof MouseEvent) {
            MouseEvent me = (MouseEvent)e;
            int but = me.getButton();
            // Button 4 becomes a wheel event with rotation -1 and button 5 one with rotation +1,
            // both with Shift added to the modifiers.
            if (but == 4 || but == 5) {
                int rot = but == 4 ? -1 : 1;
                return new MouseWheelEvent(
                    me.getComponent(),
                    MouseWheelEvent.MOUSE_WHEEL,
                    me.getWhen(),
                    me.getModifiersEx() | InputEvent.SHIFT_DOWN_MASK,
                    me.getX(),
                    me.getY(),
                    0,
                    false,
                    MouseWheelEvent.WHEEL_UNIT_SCROLL,
                    me.getClickCount(),
                    rot);
            }
            if (but == 6 || but == 7) {
                // Buttons 6 and 7 become buttons 4 and 5 with the same event id and a click count
                // of 1. The mask 1 << (8 + but) gives bit 14 for button 6 and bit 15 for button 7,
                // the down-mask bits Java uses for buttons 4 and 5.
                return new MouseEvent(
                    me.getComponent(),
                    me.getID(),
                    me.getWhen(),
                    me.getModifiersEx() | (1 << (8 + but)),
                    me.getX(),
                    me.getY(),
                    1,
                    me.isPopupTrigger(),
                    me.getButton() - 2);
            }
        }
        return e;
    }
}
