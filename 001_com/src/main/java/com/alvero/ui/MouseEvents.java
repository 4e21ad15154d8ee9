package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.support.MethodInvoker;

import java.awt.Component;
import java.awt.event.MouseWheelEvent;

public final class MouseEvents {

    /**
     * Shift with unit scrolling is read as horizontal scrolling.
     */
    public static boolean isHorizontalWheel(@NotNull MouseWheelEvent event) {
        return event.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL
            && event.isShiftDown();
    }

    public static boolean isPlainWheel(@NotNull MouseWheelEvent event) {
        // With both Shift and Control held, the event counts as both horizontal and control, and
        // never as plain.
        return !isHorizontalWheel(event) && !isControlWheel(event);
    }

    public static boolean isControlWheel(@NotNull MouseWheelEvent event) {
        return event.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL
            && event.isControlDown();
    }

    /**
     * Calls the non-public Component.eventTypeEnabled by reflection. Any reflective failure is
     * rethrown unchecked.
     */
    public static boolean isWheelEnabled(@NotNull Component component) {
        try {
            return ((Boolean) new MethodInvoker(Component.class, "eventTypeEnabled", Integer.TYPE)
                .invoke((component), MouseWheelEvent.MOUSE_WHEEL));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Forwards the event to the nearest ancestor with wheel events enabled, if any.
     */
    public static void forwardToWheelListener(@NotNull MouseWheelEvent event) {
        Component wheelListener = null;
        // Starts from the parent, so the source component itself is never the target. Nothing is
        // dispatched when no ancestor qualifies.
        Component parent = event.getComponent().getParent();
        while (parent != null) {
            if (isWheelEnabled(parent)) {
                wheelListener = parent;
                break;
            }
            parent = parent.getParent();
        }
        if (wheelListener != null) {
            wheelListener.dispatchEvent(event);
        }
    }

    /** A plain wheel turn, which charts hand on to the scrolling ancestor (as isPlainWheel). */
    public static boolean isPan(@NotNull MouseWheelEvent event) {
        return isPlainWheel(event);
    }

    /** forwardToWheelListener under the name the charts use. */
    public static void handlePan(@NotNull MouseWheelEvent event) {
        forwardToWheelListener(event);
    }

    /** A Control wheel turn, which zooms a chart (as isControlWheel). */
    public static boolean isZoom(@NotNull MouseWheelEvent event) {
        return isControlWheel(event);
    }

    /** isZoom under the name the CPU timeline uses. */
    public static boolean isZoomGesture(@NotNull MouseWheelEvent event) {
        return isZoom(event);
    }
}
