/*
 * Keeps an ordered stack of modal popups over a host's layered pane and runs each one as a
 * blocking call. A show method builds a Popup, picks its placement and hands it to showEntry.
 * showEntry pushes an entry, adds a full-size glass pane and the popup to the host, lays them out,
 * then pumps events on the current thread until dismiss removes that entry, and returns the
 * content's result code. layoutPopups sizes and positions every entry on each show, on a delayed
 * reveal and on each resize of the layered pane. install must run first for the resize relayout
 * and key filtering to take effect; while popups are open, menus are disabled and key events aimed
 * outside the top popup are swallowed.
 */
package com.alvero.ae.popup;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.tooltip.TooltipManager;
import com.alvero.support.MethodInvoker;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ui.FocusLock;
import com.alvero.ui.Popup;
import com.alvero.ui.Popup.PopupPlacement;
import com.alvero.ui.PopupContent;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A stack of popup layers for a parent component.
 */
public final class PopupStack {
	/**
	 * Entries in push order: index 0 is the bottom popup and the last element is the top one. The
	 * loop in showEntry watches this list for its own entry's removal.
	 */
	@NotNull private final ArrayList<PopupEntry> popups = new ArrayList<PopupEntry>();
	@NotNull private final PopupHost host;
	/**
	 * A single instance, so uninstall removes exactly the dispatcher that install added.
	 */
	@NotNull private final KeyDispatcher keyDispatcher = new KeyDispatcher();

	public PopupStack(@NotNull final PopupHost host) {
		this.host = host;
	}

	/**
	 * Installs this stack.
	 */
	public void install() {
	  KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyDispatcher);
		// Re-lays out every popup when the layered pane changes size, so glass panes keep covering
		// it and centered or clamped popups follow the new bounds.
		host.getLayeredPane().addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(final ComponentEvent e) {
				layoutPopups();
			}
		});
	}

  /**
   * Escape handler: does nothing on an empty stack, and otherwise acts only on the top popup and
   * only when its content is cancelable.
   */
  private void dismissTop() {
    if (popups.isEmpty()) {
      return;
    }
    final PopupContent content = popups.getLast().popup.getPopupContent();
    if (content.isCancelable()) {
      content.cancel();
    }
  }

	/**
	 * Uninstalls this stack.
	 */
	public void uninstall() {
	  KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDispatcher);
	}
	
  /**
   * Returns true if <code>component</code> is outside the active popup content.
   */
  public boolean isOutsideTop(@NotNull final Component component) {
    // With no popups nothing counts as outside, so the key dispatcher lets every event through.
    if (popups.isEmpty()) {
      return false;
    }
    // A component inside a lower popup, or outside every popup, yields an ancestor other than the
    // top popup and so counts as outside.
    final Popup topPopup = SwingUtils.getAncestorOfClass(Popup.class, component);
    return popups.getLast().popup != topPopup;
  }

  /**
   * Takes a focus request on the host's behalf: a component outside the top popup does not get
   * the focus while the popup is open (dismiss gives it back). Returns false to let the caller
   * request the focus directly.
   */
  public boolean focus(@NotNull final Component component) {
    // Delegates to isOutsideTop, so true means the component lies outside the top popup.
    return isOutsideTop(component);
  }

	/**
	 * Tells if this stack have at least one popup.
	 */
	@Guarded
	public boolean hasPopups() {
		Preconditions2.assertOnEventThread();

		return !popups.isEmpty();
	}

	/**
	 * Disables each menu while any popup is open and re-enables them once the stack is empty; runs
	 * after every push and removal, and does nothing when there is no menu bar.
	 */
	private void updateMenuBar() {
		final JMenuBar menuBar = host.getJMenuBar();
		if (menuBar == null) {
			return;
		}
		final boolean hasActivePopups = hasPopups();
		for (int i = menuBar.getMenuCount() - 1; i >= 0; i--) {
			menuBar.getMenu(i).setEnabled(!hasActivePopups);
		}
	}

	private void layoutPopups() {
	  
		final JLayeredPane layeredPane = host.getLayeredPane();
		final Dimension canvasSize = layeredPane.getSize();
		final int n = popups.size();
		for (int i = 0; i < n; i++) {
			final PopupEntry entry = popups.get(i);

			/* glass pane */
			entry.glass.setBounds(0, 0, canvasSize.width, canvasSize.height);

			/* popup */
			final Popup popup = entry.popup;
			final PopupPlacement placement = popup.getPlacement();
			final Dimension preferredSize = popup.getPreferredSize();
			final Dimension currentSize = popup.getSize();
			// Never shrinks a popup below its current size: preferred 300x200 and current 250x220
			// give 300x220.
			final Dimension size = new Dimension(
          Math.max(preferredSize.width, currentSize.width),
          Math.max(preferredSize.height, currentSize.height)
      );
			final Point position;
			if (placement == PopupPlacement.CENTER) {
				// For example, canvas 800x600 and size 300x220 give (250, 190).
				position = new Point((canvasSize.width - size.width) / 2, (canvasSize.height - size.height) / 2);
			} else if (placement == PopupPlacement.RELATIVE) {
        final Popup parent = popup.getParentPopup();
				// The relative location is held in the parent popup's coordinates, or the layered
				// pane's when there is no parent, and is converted here to layered pane
				// coordinates.
				position = SwingUtilities.convertPoint(parent != null ? parent : layeredPane, popup.getRelativeLocation(), layeredPane);
			} else if (placement == PopupPlacement.OFF_SCREEN) {
				// Puts the popup entirely above and left of the visible area while a show delay is
				// pending.
				position = new Point(-size.width, -size.height);
			} else {
			  throw new UnexpectedValueException(placement);
			}
			// Lets the popup overhang each edge by at most the overflow margin: with margin 10,
			// canvas width 800, width 300 and x 600, min gives 510 and max keeps 510. The lower
			// bound is applied last, so a popup 900 wide gets -90 and then -10, keeping its left
			// edge near view.
			if (placement != PopupPlacement.OFF_SCREEN) {
        final int LocationDelta = popup.getOverflowMargin();
        position.x = Math.min(position.x, canvasSize.width + LocationDelta - size.width);
        position.x = Math.max(-LocationDelta, position.x);
        position.y = Math.min(position.y, canvasSize.height + LocationDelta - size.height);
        position.y = Math.max(-LocationDelta, position.y);
			}
			popup.setBounds(position.x, position.y, size.width, size.height);
			popup.validate();
		}
		layeredPane.repaint();
	}

	private int indexOf(@NotNull final PopupContent content) {
		// Searches from the top down and compares contents by identity; -1 means the content is
		// not on the stack.
		for (int i = popups.size() - 1; i >= 0; i--) {
			if (content == popups.get(i).popup.getPopupContent()) {
				return i;
			}
		}
		return -1;
	}

	@Guarded
	public boolean isOpen(@NotNull final PopupContent content) { return contains(content); }

	@Guarded
	public boolean contains(@NotNull final PopupContent content) {
		Preconditions2.assertOnEventThread();

		return indexOf(content) != -1;
	}

	/**
	 * Shows with no delay and no forced centering, then blocks until the popup is dismissed and
	 * returns its result code.
	 */
	public int show(@NotNull final PopupContent content, @NotNull final String title) {
		return showAnchored(content, title, -1, false);
	}

	@Guarded
	public int showAnchored(@NotNull final PopupContent content, @NotNull final String title,
	    final int onScreenDelay, final boolean placeOnCenter) {
		Preconditions2.assertOnEventThread();

		final int depth = popups.size();
		// Centered when asked or when the stack is empty; otherwise relative to the current top
		// popup.
		final PopupPlacement placement = placeOnCenter || popups.isEmpty() ? PopupPlacement.CENTER : PopupPlacement.RELATIVE;
		final Popup relatedPopup = depth > 0 ? popups.get(depth - 1).popup : null;
		final PopupPlacement relatedPopupPlacement = relatedPopup != null ? relatedPopup.getPlacement() : null;
		// A popup opened over one that is still off-screen is centered instead.
		final PopupPlacement defaultPlacement = relatedPopupPlacement == PopupPlacement.OFF_SCREEN ? PopupPlacement.CENTER : placement; 
		final Popup popup = new Popup(relatedPopup, content, title);
		popup.setPlacement(defaultPlacement);
		if (defaultPlacement == PopupPlacement.RELATIVE) {
      // Not null here, since RELATIVE is only chosen when the stack is non-empty.
      final Dimension parentSize = Preconditions2.assumeNotNull(relatedPopup).getPreferredSize();
      // Centers horizontally over the parent and starts a fixed fraction down its height, less the
      // margin: parent 400x300, child width 200 and margin 10 give (100, (int) (114.6 - 10) =
      // 104).
      final int deltaX = (parentSize.width - popup.getPreferredSize().width) / 2;
      final int deltaY = (int) (parentSize.height * 0.382 - popup.getOverflowMargin());
      popup.setRelativeLocation(new Point(deltaX, deltaY));
		}
		return showEntry(popup, onScreenDelay);
	}

	@Guarded
	public int showAtPoint(@NotNull final PopupContent content, @NotNull final String title,
      @NotNull final Point location, final int onScreenDelay) {
    Preconditions2.assertOnEventThread();

		final int depth = popups.size();
    final Popup relatedPopup = depth > 0 ? popups.get(depth - 1).popup : null;
    final Popup popup = new Popup(relatedPopup, content, title);
    popup.setPlacement(PopupPlacement.RELATIVE);
    final JLayeredPane layeredPane = host.getLayeredPane();
    // Converts the point given in layered pane coordinates into the top popup's coordinates, or
    // keeps the layered pane's when the stack is empty. layoutPopups converts it back.
    popup.setRelativeLocation(SwingUtilities.convertPoint(
        layeredPane, location,
        relatedPopup != null ? relatedPopup : layeredPane
    ));
		return showEntry(popup, onScreenDelay);
	}

	@Guarded
	private int showEntry(@NotNull final Popup popup, final int delayTime) {
		Preconditions2.assertOnEventThread();

		/* Hide any tooltips. */
		TooltipManager.getInstance().hide();

		/* Attach the content to the host. */
		popup.getPopupContent().setHost(host);
		// Captured before a delay can switch the popup to OFF_SCREEN, so the timer can restore the
		// chosen placement.
		final PopupPlacement placement = popup.getPlacement();

		final JLayeredPane layeredPane = host.getLayeredPane();
		final KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

		/* Remember the focus owner and the default button. */
		final Component focusOwner = focusManager.getFocusOwner();
		final GlassPane glass = new GlassPane();
		/* Escape closes the top popup. */
		glass.registerKeyboardAction(event -> dismissTop(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		// The saved focus owner, or the layered pane when nothing has focus, is where dismiss
		// tries to return focus.
		final PopupEntry entry = new PopupEntry(
		    focusOwner != null ? focusOwner : layeredPane, glass,
		    popup,
		    (JButton) layeredPane.getRootPane().getClientProperty("initialDefaultButton")
		);

		// The loop below uses this list to detect when dismiss has removed the entry.
		final ArrayList<PopupEntry> stack = popups;

		/* Push the new popup. */
		stack.add(entry);

		/* Add the glass pane. */
    final ContainerHost host = this.host.getContainerHost();
    host.addToLayer(entry.glass);

		/* Add the popup. */
    host.addToLayer(popup);

		/* Trying to disable the menu bar. */
		updateMenuBar();

		final Timer onScreenTimer;
		// A positive delay starts the popup off-screen and arms a one-shot timer that restores its
		// placement and lays out again; zero or a negative delay shows it at once.
		if (delayTime > 0) {
		  popup.setPlacement(PopupPlacement.OFF_SCREEN);
		  onScreenTimer = new Timer(delayTime, e -> {
				popup.setPlacement(placement);
				layoutPopups();
			});
		  onScreenTimer.setRepeats(false);
		  onScreenTimer.start();
		} else {
		  onScreenTimer = null;
		}

		/* Initial popup layout. */
		layoutPopups();

		/*
		 * Pump events on the current event dispatch thread until the popup is dismissed.
		 */
		try {
		  // Reflectively calls pumpOneEventForFilters(-1) on the current thread until dismiss
		  // removes the entry. The call therefore blocks while events keep being processed,
		  // including the one that dismisses. Any Throwable from the lookup or from an invocation
		  // is rethrown wrapped in a RuntimeException.
		  final Class<?> clazz = Class.forName("java.awt.EventDispatchThread");
      final MethodInvoker method = new MethodInvoker(clazz, "pumpOneEventForFilters", int.class);
			final Object[] params = new Object[]{-1};
			while (stack.contains(entry)) {
				method.invoke(Thread.currentThread(), params);
			}
		} catch (final Throwable e1) {
			throw new RuntimeException(e1);
		}
		// Stops a timer that has not fired because the popup was dismissed early.
		if (onScreenTimer != null) {
			onScreenTimer.stop();
		}

		return popup.getPopupContent().getResultCode();
	}

	@Guarded
	public void dismiss(@NotNull final PopupContent content) {
		Preconditions2.assertOnEventThread();

		/* Clean up. */
		content.setHost((PopupHost) null);

    /* Hide any tooltips. */
    TooltipManager.getInstance().hide();

		// Detaches the content and hides tooltips before the lookup, so both happen even when the
		// lookup fails; a missing content throws with a dump of every entry's content.
		final int index = indexOf(content);
		if (index == -1) {
			final PopupContent descrPopupImpl = content;
			final int n = popups.size();
			final StringBuilder sb = new StringBuilder("no descriptor found for " + descrPopupImpl + "\n");
			sb.append("descriptors.size()=").append(n).append('\n');
			for (int i = 0; i < n; i++) {
				sb.append(i).append(" -> ").append(popups.get(i).popup.getContent()).append('\n');
			}
			throw new RuntimeException(sb.toString());
		}
		final PopupEntry entry = popups.get(index);
		final JLayeredPane layeredPane = host.getLayeredPane();

		final Component component;
		// Only dismissing the top popup restores the default button and moves focus.
		if (index == popups.size() - 1) {
			/* Dismiss the topmost popup, fix the focus. */
			Preconditions2.requireTrue(popups.remove(index) == entry);
			component = entry.component;
			/* Keep the focus target set while the popup is removed. */
			FocusLock.setTarget(component);
			layeredPane.remove(entry.popup);
			layeredPane.getRootPane().setDefaultButton(entry.defaultButton);
			layeredPane.remove(entry.glass);
			layeredPane.repaint();

			// Focus goes back to the saved component if it still shows inside a ContainerHost.
			// Otherwise it goes to the new top popup's content when more than one popup remains,
			// or else to the host's default focus component if there is one.
			if (component.isShowing() && SwingUtils.getAncestorOfClass(ContainerHost.class, component) != null) {
				SwingUtils2.focusComponent(component);
			} else if (popups.size() > 1) {
			  SwingUtils.requestInitialFocus(popups.getLast().popup.getContent());
			} else {
				final JComponent mainComponent = host.getDefaultFocusComponent();
				if (mainComponent != null) {
					SwingUtils.requestInitialFocus(mainComponent);
				}
			}
			FocusLock.setTarget(null);
		} else {
			/* Remove a popup below the topmost one; the focus is left as is. */
			Preconditions2.requireTrue(popups.remove(index) == entry);
			layeredPane.remove(entry.popup);
			layeredPane.remove(entry.glass);
			layeredPane.repaint();
		}

		/* Update the menu bar. */
		updateMenuBar();
	}

  private final class KeyDispatcher implements KeyEventDispatcher {
    @Override
    public boolean dispatchKeyEvent(@NotNull final KeyEvent e) {
      // While a menu selection path is open, key events aimed at the root pane pass through
      // unfiltered.
      if (e.getComponent() instanceof JRootPane && MenuSelectionManager.defaultManager().getSelectedPath().length > 0) {
        return false;
      }
      // Returning true consumes the event, so key events outside the top popup are dropped while
      // any popup is open.
      return isOutsideTop(e.getComponent());
    }
  }

	private static final class PopupEntry {
		/**
		 * Component to refocus when this entry is dismissed from the top.
		 */
		@NotNull public final Component component;
		@NotNull public final GlassPane glass;
		@NotNull public final Popup popup;
		/**
		 * Default button to put back on the root pane when this entry is dismissed from the top;
		 * may be null.
		 */
		@Nullable2 public final JButton defaultButton;

		public PopupEntry(@NotNull final Component _component, @NotNull final GlassPane _glass, @NotNull final Popup _popup,
		    @Nullable2 final JButton _defaultButton) {
			this.component = _component;
			this.glass = _glass;
			this.popup = _popup;
			this.defaultButton = _defaultButton;
		}
	}

	private static final class GlassPane extends JComponent {
	  public GlassPane() {
      // Enabling these mouse event types makes the pane a target for mouse events across its
      // bounds even with no listeners attached.
      enableEvents(
          AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
              | AWTEvent.MOUSE_WHEEL_EVENT_MASK
      );
    }
	}
}
