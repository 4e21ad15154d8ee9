/*
 * Passes mouse and mouse-motion events that land on one chosen Swing component, or anything inside
 * it, to a single replaceable handler. attachTo binds a component and adds a hierarchy listener. A
 * toolkit-wide AWT listener is registered only while that component is showing, and it is added or
 * removed as the showing state changes. That global listener forwards an event when its source
 * descends from the bound component. detach undoes both registrations, and the handler stays set
 * across attach and detach.
 */
package com.alvero.ui;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ComponentMouseListener {
    /**
     * Mask given to the toolkit and to SwingUtils.enableEventMask, covering press, release, click,
     * enter and exit events plus move and drag events.
     */
    public static final long eventMask = AWTEvent.MOUSE_EVENT_MASK
            | AWTEvent.MOUSE_MOTION_EVENT_MASK;
    @SuppressWarnings("NullableProblems")
    @Nullable
    private JComponent component;
    @NotNull
    private final AWTEventListener globalListener = new GlobalMouseEventListener();
    @SuppressWarnings({"Convert2Lambda", "Anonymous2MethodRef"})
    @NotNull
    private final HierarchyListener hierarchyListener = (event) -> {
        if (component == null) Checks.fail();
        if ((event.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
            Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
            if (component.isShowing()) {
                defaultToolkit.addAWTEventListener(globalListener, eventMask);
            } else {
                defaultToolkit.removeAWTEventListener(globalListener);
            }
        }
    };

    @Nullable
    private Consumer<MouseEvent> mouseHandler;

    public void setMouseHandler(@Nullable Consumer<MouseEvent> mouseHandler) {
        this.mouseHandler = mouseHandler;
    }

    private void dispatchMouseEvent(@NotNull MouseEvent event) {
        // Reads the field once, so the null check and the call both use the same handler even if
        // setMouseHandler runs in between.
        Consumer<MouseEvent> mouseHandler = this.mouseHandler;
        if (mouseHandler != null) mouseHandler.accept(event);
    }

    public void attachTo(@NotNull JComponent component) {
        // Releases any earlier component first, so attaching twice never leaves an old global
        // listener or hierarchy listener registered.
        detach();
        this.component = component;
        component.addHierarchyListener(hierarchyListener);
        // The hierarchy listener reacts only to later changes, so a component that is already
        // showing needs the global listener added here.
        if (this.component.isShowing()) {
            Toolkit.getDefaultToolkit().addAWTEventListener(globalListener, eventMask);
        }
        SwingUtils.enableEventMask(component, eventMask);
    }

    public void detach() {
        if (component == null) return;
        Toolkit.getDefaultToolkit().removeAWTEventListener(globalListener);
        component.removeHierarchyListener(hierarchyListener);
        component = null;
    }

    private final class GlobalMouseEventListener implements AWTEventListener {
        @Override
        public void eventDispatched(@NotNull AWTEvent event) {
            if (component == null) Checks.fail();
            int id = event.getID();
            if (!((500 <= id) || (id <= 507))) {
                return;
            }
            MouseEvent mouseEvent = (MouseEvent) event;
            if (isWithinComponent(mouseEvent)) {
                dispatchMouseEvent(mouseEvent);
            }
        }

        private boolean isWithinComponent(@NotNull MouseEvent event) {
            // True for the bound component itself and for anything nested in it, such as a button
            // inside a bound panel.
            return SwingUtilities.isDescendingFrom(event.getComponent(), component);
        }
    }
}
