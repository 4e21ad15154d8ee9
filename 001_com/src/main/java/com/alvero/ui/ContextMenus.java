/*
 * Attaches right-click context menus to Swing components and supplies Cut, Copy and Paste items
 * for text fields. installMenu swaps any PopupListener stored for a component in popupStates for a
 * new one. That listener hears mouse events on the component and on an enclosing JViewport, and on
 * a popup trigger it shows a fresh ContextMenu built from its MenuBuilder. The text items delegate
 * to the TransferHandler actions. findMenuPoint reads back points stored under
 * PropertyKeys.POPUP_POINT.
 */
package com.alvero.ui;

import com.alvero.ui.menu.AbstractMenuItem;
import com.alvero.ae.action.ContextMenu;
import com.alvero.ui.menu.MenuBuilder;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.util.NumberParser;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ae.tree.ActionGroup;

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

public final class ContextMenus {
	@NotNull
	private static final ComponentProperty<PopupListener> popupStates = new ComponentProperty<>();

	/**
	 * Returns null when no menu was installed or it was removed, since detach stores null.
	 */
	public static MenuBuilder getActions(@NotNull JComponent component) {
		PopupListener state = popupStates.get(component);
		return state != null ? state.actions : null;
	}

	// Shows the component's popup menu on a popup trigger, also for the enclosing viewport.
	private static final class PopupListener extends MouseAdapter {
		@NotNull
		private final JComponent target;
		@NotNull
		private final MenuBuilder actions;
		@NotNull
		private final ArrayList<Component> attachedComponents = new ArrayList<>(2);

		public PopupListener(@NotNull JComponent target, @NotNull MenuBuilder actions) {
			this.target = target;
			this.actions = actions;
		}

		/**
		 * The viewport is added only if the component already sits directly in one when attach
		 * runs, so clicks on the viewport around the component also open the menu.
		 */
		public void attach(@NotNull JComponent component) {
			popupStates.put(component, this);
			component.addMouseListener(this);
			attachedComponents.add(component);

			Container parent = component.getParent();
			if (parent instanceof JViewport) {
				parent.addMouseListener(this);
				attachedComponents.add(parent);
			}
		}


		public void detach(@NotNull JComponent component) {
			popupStates.put(component, null);
			for (Component c : attachedComponents)
				c.removeMouseListener(this);

		}

		private void showPopup(@NotNull MouseEvent event) {
			int x;
			int y;
			// Viewport clicks arrive in viewport coordinates and are converted to the target's,
			// e.g. a click at (10, 300) with the view scrolled down 200 px maps to (10, 500).
			if (event.getComponent() != target) {
				Point p = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), target);
				x = p.x;
				y = p.y;
			} else {
				x = event.getX();
				y = event.getY();
			}
			ContextMenu menu = new ContextMenu(actions, target);
			menu.show(target, x, y);
		}

		@Override
		public void mousePressed(@NotNull MouseEvent event) {
			// Swing reports the trigger on press on some platforms and on release on others, so
			// both handlers check it; consumed events are left alone.
			if (event.isPopupTrigger() && !event.isConsumed())
				showPopup(event);
		}

		@Override
		public void mouseReleased(@NotNull MouseEvent event) {
			// No menu is opened for a target that is no longer on screen.
			if (!target.isShowing())
				return;

			if (event.isPopupTrigger() && !event.isConsumed())
				showPopup(event);
		}
	}

	private static abstract class TextAction extends AbstractMenuItem {
		@NotNull
		protected final JTextComponent textComponent;
		@NotNull
		private final Action action;

		protected TextAction(@NotNull JTextComponent textComponent, @NotNull Action action) {
			this.textComponent = textComponent;
			this.action = action;
		}

		@Override
		public void perform(@NotNull ActionContext context) {
			// Fires the TransferHandler action with the text component as event source, which is
			// the component it acts on, and the action's name as command.
			action.actionPerformed(new ActionEvent(
					textComponent,
					ActionEvent.ACTION_PERFORMED,
					(String) action.getValue(Action.NAME)));
		}

		protected abstract boolean isApplicable();

		@Override
		public void prepare(@NotNull ActionContext context) {
			// Without a TransferHandler these actions cannot run, so the item is disabled even
			// when it would otherwise apply.
			setEnabled(isApplicable() && textComponent.getTransferHandler() != null);
		}
	}


	private static final class CutAction extends TextAction {
		private CutAction(@NotNull JTextComponent textComponent) {
			super(textComponent, TransferHandler.getCutAction());
			setText("Cut");
			setAccelerator((KeyStroke) PaintUtils.getCutKeyStrokes().getFirst());
		}

		@Override
		protected boolean isApplicable() {
			// Cut needs an editable component and a selection that NumberParser.isEmpty does not
			// report as empty.
			return textComponent.isEditable() && !NumberParser.isEmpty(textComponent.getSelectedText());
		}
	}

	private static final class CopyAction extends TextAction {
		private CopyAction(@NotNull JTextComponent textComponent) {
			super(textComponent, TransferHandler.getCopyAction());
			setText("Copy");
			setAccelerator((KeyStroke) PaintUtils.getCopyKeyStrokes().getFirst());
		}

		@Override
		protected boolean isApplicable() {
			// No editable check, so Copy stays available in read-only fields.
			return !NumberParser.isEmpty(textComponent.getSelectedText());
		}
	}


	private static final class PasteAction extends TextAction {
		private PasteAction(
				@NotNull JTextComponent textComponent) {
			super(textComponent, TransferHandler.getPasteAction());
			setText("Paste");
			setAccelerator((KeyStroke) PaintUtils.getPasteKeyStrokes().getFirst());
		}


		@Override
		protected boolean isApplicable() {
			// Enabled only while the component is editable and the clipboard holds text.
			return textComponent.isEditable() && SwingUtils2.getClipboardText() != null;
		}

	}

	public static void installActions(@NotNull JComponent component, @NotNull AbstractMenuItem... actions) {
		installMenu(component, new MenuBuilder(actions));
	}

	public static void installActions(
			@NotNull JComponent component,
			@NotNull List<? extends AbstractMenuItem> actions) {
		installMenu(component, new MenuBuilder(actions));
	}

	public static void installMenu(@NotNull JComponent component, @Nullable MenuBuilder actions) {
		if (component instanceof ActionGroup)
			ActionGroup.creationTraces.remove(component);

		// The earlier listener is detached first so a component never runs two menus; a null
		// builder just removes the menu.
		PopupListener prev = popupStates.get(component);
		if (prev != null)
			prev.detach(component);
		if (actions != null)
			new PopupListener(component, actions).attach(component);
	}

	public static void installTextActions(@NotNull JTextComponent component) {
		installActions(component, new CutAction(component), new CopyAction(component), new PasteAction(component));
	}

	@Nullable
	public static Point findMenuPoint(@Nullable Component selected) {
		{
			Point point = getClientPoint(selected);
			if (point != null)
				return point;
		}

		// Otherwise the open menu path is walked from its first element, returning the first
		// stored point, or null if none has one.
		MenuElement[] menuElements = MenuSelectionManager.defaultManager().getSelectedPath();
		for (MenuElement element : menuElements) {
			Point p = getClientPoint(element.getComponent());
			if (p != null)
				return p;
		}
		return null;
	}

	@Nullable
	private static Point getClientPoint(@Nullable Component component) {
		// Only JComponents carry client properties, so other components and null give null.
		if (component instanceof JComponent) {
			JComponent pathComp = (JComponent) component;
			return (Point) pathComp.getClientProperty(PropertyKeys.POPUP_POINT);
		}
		return null;
	}

}
