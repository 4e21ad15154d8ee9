/*
 * Turns mouse releases into per-button click callbacks, with hooks before and after dispatch.
 * Subclasses override only what they need. Every callback does nothing by default except
 * onLeftClick, which calls onClick.
 */
package com.alvero.ui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.jetbrains.annotations.NotNull;

public class MouseClickAdapter extends MouseAdapter {

    public void beforeClick(@NotNull MouseEvent e) {}

    public void afterClick(@NotNull MouseEvent e) {}

    public void onLeftClick(@NotNull MouseEvent e) { onClick(e); }

    /** A left click, under the name some listeners override. */
    public void onClick(@NotNull MouseEvent e) {}

    public void onMiddleClick(@NotNull MouseEvent e) {}

    public void onRightClick(@NotNull MouseEvent e) {}

    @Override
    public void mouseReleased(MouseEvent e) {
        Component c = e.getComponent();
        int x = e.getX();
        int y = e.getY();
        // Popup triggers, disabled components and releases outside the component's bounds, such as
        // after dragging off it, produce no callbacks at all.
        if (e.isPopupTrigger() || !c.isEnabled() || x < 0 || x >= c.getWidth() || y < 0 || y >= c.getHeight()) {
            return;
        }
        int buttonMask = e.getButton();
        beforeClick(e);
        // beforeClick can consume the event to suppress the button callback; afterClick still
        // runs.
        if (e.isConsumed()) {
            afterClick(e);
            return;
        }
        if (buttonMask == MouseEvent.BUTTON1) {
            onLeftClick(e);
        } else if (buttonMask == MouseEvent.BUTTON2) {
            onMiddleClick(e);
        } else if (buttonMask == MouseEvent.BUTTON3) {
            onRightClick(e);
        }
        afterClick(e);
    }
}
