/*
 * Shows Notification cards as a stack in the frame overlay and tracks which ones are on screen.
 * show renders a notification through NotificationRenderer, records the card in entries, adds it
 * to the shared NotificationStack and places the stack along the right edge. hide reverses those
 * steps, and both a dismiss from the card and an expiring timer call it. Because entries is the
 * record of what is shown, repeated show or hide calls do nothing, and isShown asserts the event
 * dispatch thread for both.
 */
package com.alvero.ak.notification;

import com.alvero.ui.Dimens;
import com.alvero.ui.frame.ColumnSpec;
import com.alvero.util2.Checks;
import com.alvero.util2.ThreadAsserts;
import com.alvero.ak.border.BorderedPanel;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;

public final class MessageSink {

    @NotNull
    private final ColumnSpec<?> host;
    @NotNull
    private final HashMap<Notification, JComponent> entries = new HashMap<>();
    @NotNull
    private final NotificationStack stack = new NotificationStack();

    public MessageSink(
            @NotNull ColumnSpec<?> host
    ) {
        this.host = host;

        attach();
    }

    /**
     * Registers a frame callback through the host that puts the stack just above the modal layer
     * of the overlay pane and lays it out again on every resize of the layered pane. Nothing is
     * registered when ThreadAsserts.offEdtAllowed is set.
     */
    public void attach() {
        if (ThreadAsserts.offEdtAllowed) {
            return;
        }

        host.addFrameListener(
                frameContext -> {
                    frameContext.getOverlayPane().add(
                            stack,
                            JLayeredPane.MODAL_LAYER + 1,
                            0
                    );
                    frameContext.getLayeredPane().addComponentListener(
                            new ComponentAdapter() {
                                @Override
                                public void componentResized(ComponentEvent e) {
                                    layoutStack();
                                }
                            }
                    );
                }
        );
    }

    @NotNull
    public List<Notification> getNotifications() {
        // Returns a copy, so dismissFor can hide entries while it iterates.
        return new ArrayList<>(entries.keySet());
    }

    @NotNull
    public List<Notification> getNotificationsFor(@NotNull Object packageAttribute) {
        // A notification matches when it holds a non-null value under the given key.
        List<Notification> list = getNotifications()
                .stream()
                .filter(
                        notification -> notification.getAttribute(packageAttribute) != null
                )
                .toList();

        return list;
    }

    public void show(@NotNull Notification notification) {
        if (isShown(notification)) {
            // Already shown
            return;
        }

        // The close button fires this listener; a later timer hide then finds the entry gone and
        // returns early.
        notification.addDismissListener(
                () -> {
                    hide(notification);
                }
        );

        BorderedPanel<JComponent> panel = new NotificationRenderer(
                notification
        ).build4();

        entries.put(notification, panel);

        stack.addItem(panel);

        layoutStack();

        // Timeout is in milliseconds, and the default of -1 or any value of 0 keeps the card until
        // it is dismissed; showCopiedMessage uses 1000, so its card leaves after one second.
        int timeout = notification.getTimeout();
        if (timeout > 0) {
            Timer timer = new Timer(
                    timeout,
                    e -> hide(notification)
            );
            timer.setRepeats(false);
            timer.start();
        }
    }

    public void hide(@NotNull Notification notification) {
        if (!isShown(notification)) {
            return;
        }

        JComponent p = entries.remove(notification);
        if (p == null) {
            Checks.fail();
        }

        stack.removeItem(p);
        stack.revalidate();
        layoutStack();
        stack.repaint();
    }

    public void dismissFor(@NotNull Object packageAttribute) {
        getNotificationsFor(packageAttribute).forEach(this::hide);
    }

    public boolean isShown(@NotNull Notification notification) {
        ThreadAsserts.ensureOnEdt();

        return entries.containsKey(notification);
    }

    @NotNull
    private JLayeredPane getLayeredPane2() {
        return host.getOrCreateFrame().getLayeredPane();
    }

    private void layoutStack() {
        JLayeredPane layeredPane = getLayeredPane2();

        Dimension d = stack.getPreferredSize();

        // Example: say scaled(0.75) gives 6 and scaled(1.5) gives 12; in an 800x600 pane a
        // 300-wide stack gets x 494, y 6, width 300 and height 588, so it hugs the right edge with
        // a margin.
        stack.setBounds(
                layeredPane.getWidth() - d.width - Dimens.scaled(0.75),
                Dimens.scaled(0.75),
                d.width,
                layeredPane.getHeight() - Dimens.scaled(1.5)
        );

        stack.validate();
        stack.repaint();
    }

    public void showCopiedMessage() {
        Notification notification = new Notification(
                Level.INFO
        );

        notification.setTimeout(1000);
        notification.setIconPlacement(IconPlacement.NONE);

        notification.setMessage("Copied to clipboard");

        show(notification);
    }

}
