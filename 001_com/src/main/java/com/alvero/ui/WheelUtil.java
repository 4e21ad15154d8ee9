/*
 * Sorts mouse wheel events by modifier key and re-dispatches a wheel event to the nearest ancestor
 * that accepts wheel events. Shift and control count only for unit scrolls. Block scrolls are
 * therefore always plain, so a WHEEL_BLOCK_SCROLL with Ctrl held gives isControlScroll false and
 * isPlainScroll true.
 */
package com.alvero.ui;

import com.alvero.support.MethodInvoker;

import java.awt.Component;
import java.awt.event.MouseWheelEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("Java8MapForEach")
public final class WheelUtil {
    public static boolean isShiftScroll(@NotNull MouseWheelEvent event) {
        return event.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL
                && event.isShiftDown();
    }

    public static boolean isPlainScroll(@NotNull MouseWheelEvent event) {
        return !isShiftScroll(event) && !isControlScroll(event);
    }

    /** isPlainScroll under the name WheelEventThrottle uses. */
    public static boolean isInverted(@NotNull MouseWheelEvent event) {
        return isPlainScroll(event);
    }

    public static boolean isControlScroll(@NotNull MouseWheelEvent event) {
        return event.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL
                && event.isControlDown();
    }

    public static boolean isMouseWheelEnabled(@NotNull Component component) {
        try {
            // Calls Component's non-public eventTypeEnabled through MethodInvoker. Any reflective
            // failure is rethrown wrapped in a RuntimeException rather than treated as disabled.
            return (Boolean) new MethodInvoker(Component.class,
                    "eventTypeEnabled", int.class)
                    .invoke(component, MouseWheelEvent.MOUSE_WHEEL);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void forwardToAncestor(@NotNull MouseWheelEvent event) {
        Component component = null;
        // The search starts at the parent, so the event's own component is never chosen, even when
        // it accepts wheel events.
        @Nullable Component root = event.getComponent().getParent();
        while (true) {
            if (root == null) break;
            if (isMouseWheelEnabled(root)) {
                component = root;
                break;
            }
            root = root.getParent();
        }

        // If no ancestor up to the top of the hierarchy accepts wheel events, the event is dropped
        // without notice.
        if (component != null) {
            component.dispatchEvent(event);
        }
    }
}
