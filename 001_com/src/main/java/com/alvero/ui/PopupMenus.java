/*
 * Attaches context menus to Swing components. attach keeps one ComponentPopupListener per
 * component in the attachments property, removing any earlier one first; the listener opens a
 * ContextMenu of the ActionGroup at the mouse point when a press or release is the platform's
 * popup trigger. attachEditMenu builds a Cut, Copy and Paste menu whose actions forward to the
 * TransferHandler's standard actions and enable themselves from the text component's state when
 * the menu is prepared. getPopupLocation reads a stored point from a component or from the open
 * menu selection path.
 */
package com.alvero.ui;

import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ContextMenu;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.support.Strings;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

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
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

public final class PopupMenus {
	@NotNull
	private static final ComponentProperty<ComponentPopupListener> attachments = new ComponentProperty<ComponentPopupListener>();

	/**
	 * Returns null when nothing is attached to the component.
	 */
	public static ActionGroup getAttached(@NotNull final JComponent component) {

		final ComponentPopupListener listener = attachments.getOrCreate(component);
		return listener == null ? null : listener.menu;
	}

	public static void attach(
			@NotNull final JComponent component,
			@NotNull final AppAction... actions) {
		attach(component, new ActionGroup(actions));
	}

	public static void attach(
			@NotNull final JComponent component,
			@NotNull final List<? extends AppAction> actions) {
		attach(component, new ActionGroup(actions));
	}

	public static void install(@NotNull final JComponent component, @Nullable final ActionGroup menu) { attach(component, menu); }

	public static void attachPopupMenu(@NotNull final JComponent component, @Nullable final ActionGroup menu) { attach(component, menu); }

	/**
	 * The old listener is uninstalled before the new one is installed, so a component never has
	 * two; a null menu only removes.
	 */
	public static void attach(
			@NotNull final JComponent component,
			@Nullable final ActionGroup menu
	) {
		// Attaching a menu removes the tree's entry from ActionGroup.creationTraces.
		if (component instanceof com.alvero.ae.tree.ActionGroup) {
			com.alvero.ae.tree.ActionGroup.creationTraces.remove(component);
		}

		final ComponentPopupListener listener = attachments.getOrCreate(component);
		if (listener != null) {
			listener.uninstall(component);
		}

		if (menu != null) {
			new ComponentPopupListener(component, menu).install(component);
		}
	}

	/**
	 * Adds popup menu for the component just with the standard Edit items likes Cut, Copy and Paste
	 *
	 * @param component target component
	 */
	public static void attachEditMenu(@NotNull final JTextComponent component) {
		attach(component, new CutAction(component), new CopyAction(component), new PasteAction(component));
	}

	/**
	 * Tries the component's own client property first, then each element of the open menu
	 * selection path in order; null when none of them holds a point.
	 */
	@Nullable
	public static Point getPopupLocation(@Nullable final Component component) {
		{
			final Point location = getClientLocation(component);
			if (location != null) {
				return location;
			}
		}
		for (final MenuElement element : MenuSelectionManager.defaultManager().getSelectedPath()) {
			final Point location = getClientLocation(element.getComponent());
			if (location != null) {
				return location;
			}
		}
		return null;
	}

	@Nullable
	private static Point getClientLocation(@Nullable final Component component) {
		// Only a JComponent carries the point, under MenuKeys.location; anything else yields null.
		return component instanceof JComponent ? (Point) (((JComponent) component).getClientProperty(MenuKeys.location)) : null;
	}

	private static final class ComponentPopupListener extends MouseAdapter {
		@NotNull
		private final JComponent owner;
		@NotNull
		private final ActionGroup menu;
		/**
		 * Every component this listener was added to, so uninstall can also remove it from the
		 * viewport.
		 */
		@NotNull
		private final ArrayList<Component> attachedComponents = new ArrayList<Component>(2);

		public ComponentPopupListener(@NotNull final JComponent owner, @NotNull final ActionGroup menu) {
			this.owner = owner;
			this.menu = menu;
		}

		public void install(@NotNull final JComponent component) {
			attachments.set(component, this);

			component.addMouseListener(this);
			attachedComponents.add(component);

			// In a scroll pane the viewport also gets clicks in its empty area below short
			// content; the parent is checked only at install time, so a component placed in a
			// viewport later gets no viewport listener.
			final Container parent = component.getParent();
			if (parent instanceof JViewport) {
				parent.addMouseListener(this);
				attachedComponents.add(parent);
			}
		}

		public void uninstall(@NotNull final JComponent component) {
			// Removes the listener from every recorded component, not only the one passed in.
			attachments.set(component, null);

			for (final Component c : attachedComponents) {
				c.removeMouseListener(this);
			}
		}

		private void showPopup(@NotNull final MouseEvent e) {
			final int x;
			final int y;
			// A click on the viewport is converted into the owner's coordinates, e.g. viewport
			// point (10, 200) with the owner scrolled down 150 pixels becomes (10, 350).
			if (e.getComponent() != owner) {
				final Point point = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), owner);
				x = point.x;
				y = point.y;
			} else {
				x = e.getX();
				y = e.getY();
			}
			new ContextMenu(menu, owner).show(owner, x, y);
		}

		/**
		 * Platforms differ in whether the popup trigger comes on press or on release, so both are
		 * checked; consumed events are left alone.
		 */
		@Override
		public void mousePressed(@NotNull final MouseEvent e) {
			if (e.isPopupTrigger() && !e.isConsumed()) {
				showPopup(e);
			}
		}

		@Override
		public void mouseReleased(@NotNull final MouseEvent e) {
			// No menu on release once the owner is no longer showing.
			if (!owner.isShowing()) {
				return;
			}

			if (e.isPopupTrigger() && !e.isConsumed()) {
				showPopup(e);
			}
		}
	}

	private static abstract class TextComponentAction extends AppAction {
		@NotNull
		protected final JTextComponent textComponent;
		@NotNull
		private final Action action;

		protected TextComponentAction(
				@NotNull final JTextComponent textComponent,
				@NotNull final Action action) {
			this.textComponent = textComponent;
			this.action = action;
		}

		@Override
		public void perform(@NotNull final ActionContext context) {
			// The standard TransferHandler actions work on the event's source, so the text
			// component is passed as source, with the action's own name as command.
			action.actionPerformed(new ActionEvent(textComponent, ActionEvent.ACTION_PERFORMED, (String) action.getValue(Action.NAME)));
		}

		protected abstract boolean canApply();

		@Override
		public void prepare(@NotNull final ActionContext context) {
			// Runs each time the menu is prepared, so the enabled state follows the current
			// selection and clipboard; a component without a transfer handler keeps the item
			// disabled.
			setEnabled(canApply() && textComponent.getTransferHandler() != null);
		}
	}

	private static final class CutAction extends TextComponentAction {
		private CutAction(@NotNull final JTextComponent textComponent) {
			super(textComponent, TransferHandler.getCutAction());
			setName("Cut");
			// Shows the first of the platform's cut key strokes as the accelerator.
			setAccelerator((KeyStroke) PaintUtils.getCutKeyStrokes().getFirst());
		}

		@Override
		protected boolean canApply() {
			return textComponent.isEditable() && !Strings.isEmpty(textComponent.getSelectedText());
		}
	}

	private static final class CopyAction extends TextComponentAction {
		private CopyAction(@NotNull final JTextComponent textComponent) {
			super(textComponent, TransferHandler.getCopyAction());
			setName("Copy");
			setAccelerator((KeyStroke) PaintUtils.getCopyKeyStrokes().getFirst());
		}

		@Override
		protected boolean canApply() {
			// Copy needs only a selection, so it also works on read-only text.
			return !Strings.isEmpty(textComponent.getSelectedText());
		}
	}

	private static final class PasteAction extends TextComponentAction {
		private PasteAction(@NotNull final JTextComponent textComponent) {
			super(textComponent, TransferHandler.getPasteAction());
			setName("Paste");
			setAccelerator((KeyStroke) PaintUtils.getPasteKeyStrokes().getFirst());
		}

		@Override
		protected boolean canApply() {
			// Paste needs an editable component and some text on the clipboard.
			return textComponent.isEditable() && SwingUtils2.getClipboardText() != null;
		}
	}
}
