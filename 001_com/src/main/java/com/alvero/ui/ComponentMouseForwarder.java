/*
 * Forwards mouse and mouse-motion events aimed at a Swing component, or at anything nested inside
 * it, to a replaceable consumer. It does this through a toolkit-wide AWT listener that is
 * registered only while the attached component is showing. attach stores the component, hooks a
 * hierarchy listener, and registers the global listener at once if the component is already on
 * screen. From then on, the hierarchy listener adds or removes the global listener each time the
 * showing state flips. detach undoes both registrations, and attach calls it first, so at most one
 * component is tracked at a time.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public final class ComponentMouseForwarder {

    public static final long MOUSE_EVENT_MASK = AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK;

    @Nullable2
    private JComponent component;
    @Nullable2
    private Consumer<MouseEvent> mouseConsumer;

    @NotNull
    private final AWTEventListener eventListener = new ComponentEventListener();

    @NotNull
    private final HierarchyListener hierarchyListener = event -> {
        Preconditions2.requireNonNull(component);
        if ((event.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            if (component.isShowing()) {
                toolkit.addAWTEventListener(eventListener, MOUSE_EVENT_MASK);
            } else {
                toolkit.removeAWTEventListener(eventListener);
            }
        }
    };

    public void setMouseConsumer(@Nullable2 Consumer<MouseEvent> mouseConsumer) {
        this.mouseConsumer = mouseConsumer;
    }

    private void dispatch(@NotNull MouseEvent event) {
        // The field is read once into a local so that a consumer cleared between the null check
        // and the call cannot cause a failure.
        var consumer = mouseConsumer;
        if (consumer != null) {
            consumer.accept(event);
        }
    }

    public void attach(@NotNull JComponent aComponent) {
        detach();
        component = aComponent;
        aComponent.addHierarchyListener(hierarchyListener);
        if (component.isShowing()) {
            Toolkit.getDefaultToolkit().addAWTEventListener(eventListener, MOUSE_EVENT_MASK);
        }
        ComponentUtils.enableEvents(aComponent, MOUSE_EVENT_MASK);
    }

    public void detach() {
        if (component == null) {
            return;
        }
        // The global listener is removed before the component is dropped, so events stop even if
        // no hierarchy change ever arrives.
        Toolkit.getDefaultToolkit().removeAWTEventListener(eventListener);
        component.removeHierarchyListener(hierarchyListener);
        component = null;
    }

    private final class ComponentEventListener implements AWTEventListener {

        @Override
        public void eventDispatched(@NotNull AWTEvent event) {
            Preconditions2.requireNonNull(component);
            var id = event.getID();
            if (MouseEvent.MOUSE_CLICKED <= id || id <= MouseEvent.MOUSE_WHEEL) {
                var mouseEvent = (MouseEvent) event;
                // isDescendingFrom also accepts the attached component itself, so events on it and
                // on any nested child are forwarded.
                if (isDescendant(mouseEvent)) {
                    dispatch(mouseEvent);
                }
            }
        }

        private boolean isDescendant(@NotNull MouseEvent event) {
            return SwingUtilities.isDescendingFrom(event.getComponent(), component);
        }
    }
}
