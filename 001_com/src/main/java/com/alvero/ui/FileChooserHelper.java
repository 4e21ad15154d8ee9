/*
 * Attaches right-click popup menus of MenuActions to Swing components and provides a ready-made
 * Cut/Copy/Paste menu for text fields. The shared componentStore maps each component to its single
 * PopupListener, so setting new actions first detaches the old listener and then attaches a new
 * one. The listener opens a ContextMenu at the click point when Swing reports a popup trigger. The
 * text menu items forward to Swing's TransferHandler actions and enable themselves just before the
 * menu is shown.
 */
package com.alvero.ui;

import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.ContextMenu;
import com.alvero.ak.action.MenuAction;
import com.alvero.ak.table.DataView;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.support.StringUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileChooserHelper {

    @NotNull
    private static final InternPool<PopupListener> componentStore = new InternPool<>();

    public static ActionGroup getPopupActions(@NotNull JComponent c) {
        // A null result means no popup has been installed on c, or it was removed by passing null
        // actions.
        PopupListener old = componentStore.getValueOrDefault(c);
        return old != null ? old.actions : null;
    }

    public static void setPopupActions(@NotNull JComponent c, @NotNull MenuAction... actions) {
        setPopupActions(c, new ActionGroup(actions));
    }

    public static void setPopupActions(@NotNull JComponent c, @NotNull List<? extends MenuAction> actions) {
        setPopupActions(c, new ActionGroup(actions));
    }

    public static void setPopupActions(@NotNull JComponent c, @Nullable ActionGroup actions) {
        // For a DataView, the component's entry in DataView.creationTraces is dropped whenever its
        // popup actions are set.
        if (c instanceof DataView) {
            DataView.creationTraces.remove(c);
        }

        // Detaching first keeps a component from ending up with two listeners, which would open
        // two menus on one click.
        PopupListener old = componentStore.getValueOrDefault(c);
        if (old != null) {
            old.detach(c);
        }

        // Null actions only removes the current popup and leaves the component without a listener.
        if (actions != null) {
            PopupListener listener = new PopupListener(c, actions);
            listener.attach(c);
        }
    }

    /**
     * Installs Cut/Copy/Paste popup actions.
     */
    public static void configureFileNameField(@NotNull JTextComponent textField) { installEditPopup(textField); }

    public static void installEditPopup(@NotNull JTextComponent textField) {
        // Each item gets the same text component as its target, and its accelerator is the first
        // keystroke from the matching Painting list, e.g. Ctrl+X for Cut on non-Mac platforms.
        setPopupActions(
                textField,
                new CutActionItem(textField),
                new CopyActionItem(textField),
                new PasteActionItem(textField)
        );
    }

    @Nullable
    public static Point getPopupLocation(@Nullable Component inside) {
        // The component's own mousePoint client property takes priority over the menu selection.
        Point p = getClientPopupLocation(inside);
        if (p != null) {
            return p;
        }
        // Otherwise the items of the current menu selection path are checked in order, and the
        // first one whose component has a stored mouse point wins.
        MenuElement[] selection = MenuSelectionManager.defaultManager().getSelectedPath();
        for (MenuElement menuElement : selection) {
            p = getClientPopupLocation(menuElement.getComponent());
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    @Nullable
    private static Point getClientPopupLocation(@Nullable Component c) {
        // Only JComponents carry client properties, so any other component, or null, yields null.
        if (c instanceof JComponent jc) {
            return (Point) jc.getClientProperty(PropertyKeys.mousePoint);
        }
        return null;
    }

    private static final class PopupListener extends MouseAdapter {

        @NotNull
        private final JComponent target;

        @NotNull
        private final ActionGroup actions;

        /**
         * Records every component this listener was added to, so detach can remove it from the
         * viewport as well as from the target.
         */
        @NotNull
        private final ArrayList<Component> listenedComponents = new ArrayList<>(2);

        public PopupListener(@NotNull JComponent target, @NotNull ActionGroup actions) {
            this.target = target;
            this.actions = actions;
        }

        public void attach(@NotNull JComponent c) {
            componentStore.setValue(c, this);
            c.addMouseListener(this);
            listenedComponents.add(c);

            Container parent = c.getParent();
            // When the target sits directly inside a JViewport, the viewport also listens, so
            // clicks on viewport space the component does not cover still open the menu.
            if (parent instanceof JViewport) {
                parent.addMouseListener(this);
                listenedComponents.add(parent);
            }
        }

        public void detach(@NotNull JComponent c) {
            componentStore.setValue(c, null);

            for (Component component : listenedComponents) {
                component.removeMouseListener(this);
            }
        }

        private void showPopup(@NotNull MouseEvent e) {
            int x, y;

            // Events from the viewport come in viewport coordinates and are converted, so the menu
            // always opens at the right spot relative to the target.
            if (e.getComponent() != target) {
                Point point = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), target);
                x = point.x;
                y = point.y;
            } else {
                x = e.getX();
                y = e.getY();
            }

            ContextMenu actionPopup = new ContextMenu(actions, target);
            actionPopup.show(target, x, y);
        }

        @Override
        public void mousePressed(@NotNull MouseEvent e) {
            // Both press and release are checked because Swing reports the popup trigger on press
            // on some platforms and on release on others; a consumed event is left to whoever
            // consumed it.
            if (e.isPopupTrigger() && !e.isConsumed()) {
                showPopup(e);
            }
        }

        @Override
        public void mouseReleased(@NotNull MouseEvent e) {
            // Release events for a target that is no longer on screen are ignored, so no menu is
            // shown for a hidden component.
            if (!target.isShowing()) {
                return;
            }

            if (e.isPopupTrigger() && !e.isConsumed()) {
                showPopup(e);
            }
        }
    }

    private abstract static class TextActionItem extends MenuAction {

        @NotNull
        protected final JTextComponent textComponent;

        @NotNull
        private final Action action;

        protected TextActionItem(@NotNull JTextComponent comp, @NotNull Action action) {
            this.textComponent = comp;
            this.action = action;
        }

        @Override
        public void performAction(@NotNull ActionContext e) {
            // Swing's cut/copy/paste actions work on the event source, so the text component is
            // passed as the source and the action's NAME as the command.
            action.actionPerformed(new ActionEvent(
                    textComponent,
                    ActionEvent.ACTION_PERFORMED,
                    (String) action.getValue(Action.NAME)
            ));
        }

        protected abstract boolean canExecute();

        @Override
        public void beforeAction(@NotNull ActionContext e) {
            // The item is enabled only if its own check passes and the component has a
            // TransferHandler, which the Swing action relies on.
            setEnabled(canExecute() && textComponent.getTransferHandler() != null);
        }
    }

    private static final class CutActionItem extends TextActionItem {

        private CutActionItem(@NotNull JTextComponent textField) {
            super(textField, TransferHandler.getCutAction());
            setText("Cut");
            setAccelerator(Painting.getCutKeyStrokes().get(0));
        }

        @Override
        protected boolean canExecute() {
            // Cut needs an editable field and a non-empty selection.
            return textComponent.isEditable() && !StringUtils.isEmpty(textComponent.getSelectedText());
        }
    }

    private static final class CopyActionItem extends TextActionItem {

        private CopyActionItem(@NotNull JTextComponent textField) {
            super(textField, TransferHandler.getCopyAction());
            setText("Copy");
            setAccelerator(Painting.getCopyKeyStrokes().get(0));
        }

        @Override
        protected boolean canExecute() {
            // Copy needs only a non-empty selection, so it also works in read-only fields.
            return !StringUtils.isEmpty(textComponent.getSelectedText());
        }
    }

    private static final class PasteActionItem extends TextActionItem {

        private PasteActionItem(@NotNull JTextComponent textField) {
            super(textField, TransferHandler.getPasteAction());
            setText("Paste");
            setAccelerator(Painting.getPasteKeyStrokes().get(0));
        }

        @Override
        protected boolean canExecute() {
            // Paste needs an editable field and text on the clipboard.
            return textComponent.isEditable() && SwingUtils.getClipboardText() != null;
        }
    }
}
