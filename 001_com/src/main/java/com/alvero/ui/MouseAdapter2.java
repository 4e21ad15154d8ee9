package com.alvero.ui;

import com.alvero.annotations.NotNull;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class MouseAdapter2 extends MouseAdapter {

    /**
     * Called for a left-button click, after {@link #beforeClick(MouseEvent)},
     * unless the event has been consumed there.
     */
    public void onLeftClick(@NotNull MouseEvent event) {
    }

    /**
     * Called for a middle-button click, after {@link #beforeClick(MouseEvent)},
     * unless the event has been consumed there.
     */
    public void onMiddleClick(@NotNull MouseEvent event) {
    }

    /**
     * Called for a right-button click, after {@link #beforeClick(MouseEvent)},
     * unless the event has been consumed there.
     */
    public void onRightClick(@NotNull MouseEvent event) {
    }

    /**
     * Called only for strict click.
     *
     * When click has been consumed here, no {@code onXXXClick()} method is invoked.
     */
    public void beforeClick(@NotNull MouseEvent event) {
    }

    /**
     * Called only for strict click as well as {@link #beforeClick(MouseEvent)}.
     */
    public void afterClick(@NotNull MouseEvent event) {
    }

    /**
     * A release counts as a click only when it is not a popup trigger, the component is enabled
     * and the point lies inside the component's bounds. Dragging out before releasing gives no
     * click.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        var comp = e.getComponent();
        var x = e.getX();
        var y = e.getY();

        // don't handle nonstrict clicks from mouseReleased
        if (e.isPopupTrigger() || !comp.isEnabled()
            || x < 0 || x >= comp.getWidth() || y < 0 || y >= comp.getHeight()
        ) {
            return;
        }

        int button = e.getButton();
        beforeClick(e);

        // A consumed event skips the button handlers, but afterClick still runs.
        if (e.isConsumed()) {
            afterClick(e);
            return;
        }

        // Other buttons get only beforeClick and afterClick.
        if (button == MouseEvent.BUTTON1) {
            onLeftClick(e);
        } else if (button == MouseEvent.BUTTON2) {
            onMiddleClick(e);
        } else if (button == MouseEvent.BUTTON3) {
            onRightClick(e);
        }
        afterClick(e);
    }
}
