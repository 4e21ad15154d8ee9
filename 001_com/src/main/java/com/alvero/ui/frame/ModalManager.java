package com.alvero.ui.frame;

import com.alvero.ui.ComponentUtils;
import com.alvero.ui.DialogPanel;
import com.alvero.ui.FixedDefaultFocusPolicy;
import com.alvero.ui.FloatingWindow;
import com.alvero.ui.FloatingWindow.Anchor;
import com.alvero.ui.SwingUtils;
import com.alvero.ak.tooltip.ComponentDecorator;
import com.alvero.util2.Checks;
import com.alvero.support.MethodInvoker;
import com.alvero.util2.ThreadAsserts;
import com.alvero.util2.UnsupportedOsException;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.alvero.ui.FloatingWindow.Anchor.CENTER;
import static com.alvero.ui.FloatingWindow.Anchor.OFF_SCREEN;
import static com.alvero.ui.FloatingWindow.Anchor.RELATIVE;
import static java.lang.Math.max;
import static java.lang.Math.min;

/**
 * Shows modal dialogs inside the layered pane of the host frame.
 */
public final class ModalManager {


  /**
   * Covers the pane below a modal dialog and consumes mouse events directed at it.
   */
  private static final class ClickBlocker extends JComponent {

    /**
     * Enabling mouse events without listeners makes this component the target of mouse events over
     * it, so they never reach the components underneath.
     */
    public ClickBlocker() {
      enableEvents(
        AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK
      );
    }
  }


  /**
   * One open modal dialog, with what its closing restores: the earlier focus owner and the root
   * pane's earlier default button.
   */
  private static final class ModalEntry {


    public final @NotNull Component owner;

    public final @NotNull ClickBlocker blocker;

    public final @NotNull FloatingWindow dialog;

    public final @Nullable JButton defaultButton;


    public ModalEntry(
        @NotNull Component owner, @NotNull ClickBlocker blocker,
        @NotNull FloatingWindow dialog, @Nullable JButton defaultButton
    ) {
      this.owner = owner;
      this.blocker = blocker;
      this.dialog = dialog;
      this.defaultButton = defaultButton;
    }
  }


  /**
   * Stack of currently open modal dialogs.
   */
  private final @NotNull ArrayList<ModalEntry> entries = new ArrayList<>();

  private final @NotNull MainFrame host;

  private final @NotNull KeyDispatcher escapeDispatcher = new KeyDispatcher();


  public ModalManager(@NotNull MainFrame host) {
    this.host = host;
  }


  /**
   * Key events reach the dispatcher before normal delivery. Resizing the pane re-centers and
   * re-clamps every dialog.
   */
  public void install() {
    KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    kfm.addKeyEventDispatcher(escapeDispatcher);

    host.getLayeredPane().addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        layoutEntries();
      }
    });
  }


  /**
   * Escape does nothing while the top dialog's OK action is disabled.
   */
  private void closeTop() {
    if (!entries.isEmpty()) {
      ModalEntry topEntry = entries.get(entries.size() - 1);
      DialogPanel dialog = topEntry.dialog.getContent2();
      if (dialog.isOkEnabled()) dialog.cancel();
    }
  }


  public void uninstall() {
    KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    kfm.removeKeyEventDispatcher(escapeDispatcher);
  }


  /**
   * Intercepts keyboard events directed at blocked components and swallows them.
   */
  private final class KeyDispatcher implements KeyEventDispatcher {

    @Override
    public boolean dispatchKeyEvent(@NotNull KeyEvent e) {
      // While a menu is open, keys on the root pane pass through so menu navigation still works.
      if (e.getComponent() instanceof JRootPane
        && MenuSelectionManager.defaultManager().getSelectedPath().length > 0) {
        return false;
      }

      // Returning true consumes the event, so keys aimed outside the top dialog are dropped.
      return isBlocked(e.getComponent());
    }
  }


  /**
   * Checks whether mouse click and keyboard events on this component should be ignored.
   * Blocked components reside outside the topmost modal dialog.
   *
   * @param component target component of an input event
   * @return {@code true} iff event may occur on a blocked component
   */
  public boolean isBlocked(@NotNull Component component) {
    // Only components inside the top dialog are free. A component in a lower dialog or outside any
    // dialog is blocked.
    if (entries.isEmpty()) return false;

    FloatingWindow ancestor = ComponentUtils.findAncestor(FloatingWindow.class, component);
    FloatingWindow topDialog = entries.get(entries.size() - 1).dialog;
    return topDialog != ancestor;
  }


  /**
   * Returns true if host frame has an open modal dialog.
   *
   * @return true if there are open modal dialogs.
   */
  public boolean hasModal() {
    ThreadAsserts.assertOnEdtUnlessAllowed();
    return !entries.isEmpty();
  }


  /**
   * Enables/disables all menus in the menu bar, depending on whether there are
   * any open modal dialogs.
   */
  private void updateMenuEnabled() {
    JMenuBar bar = host.getJMenuBar();
    if (bar == null) return;

    boolean hasModal = hasModal();
    for (int i = bar.getMenuCount() - 1; i >= 0; i--) {
      JMenu menu = bar.getMenu(i);
      menu.setEnabled(!hasModal);
    }
  }


  /**
   * Blockers cover the whole pane. A dialog never shrinks below its current size.
   */
  private void layoutEntries() {
    JLayeredPane layered = host.getLayeredPane();
    Dimension max = layered.getSize();

    for (int i = 0, count = entries.size(); i < count; i++) {
      ModalEntry entry = entries.get(i);
      entry.blocker.setBounds(0, 0, max.width, max.height);

      FloatingWindow dialog = entry.dialog;
      Anchor anchor = dialog.getAnchor();
      Dimension preferred = dialog.getPreferredSize();
      Dimension actual = dialog.getSize();
      Dimension size =
        new Dimension(max(preferred.width, actual.width), max(preferred.height, actual.height));

      Point position;
      if (anchor == CENTER) {
        position = new Point((max.width - size.width) / 2, (max.height - size.height) / 2);
      } else if (anchor == RELATIVE) {
        FloatingWindow parent = dialog.getParentWindow();
        // Relative locations are in the parent dialog's coordinates, so a dialog follows its
        // parent.
        position = SwingUtilities.convertPoint(parent != null ? parent : layered, dialog.getRelativeLocation(), layered);
      } else if (anchor == OFF_SCREEN) {
        // Fully above and left of the pane: laid out and validated, but not visible.
        position = new Point(-size.width, -size.height);
      } else {
        throw new UnsupportedOsException(anchor);
      }

      if (anchor != OFF_SCREEN) {
        // Keep the dialog within the pane, letting only its margin stick out.
        int margin = dialog.getMargin();
        // Example: pane width 800, dialog width 300, margin 10 limit x to -10..510. When the
        // dialog is wider than the pane, the lower bound wins.
        position.x = min(position.x, max.width + margin - size.width);
        position.x = max(-margin, position.x);
        position.y = min(position.y, max.height + margin - size.height);
        position.y = max(-margin, position.y);
      }

      dialog.setBounds(position.x, position.y, size.width, size.height);
      dialog.validate();

    }

    layered.repaint();
  }


  /**
   * Returns the highest index holding this panel, or -1.
   */
  private int indexOf(@NotNull DialogPanel dialog) {
    for (int i = entries.size() - 1; i >= 0; i--) {
      if (dialog == entries.get(i).dialog.getContent2()) {
        return i;
      }
    }
    return -1;
  }


  /**
   * Returns true if the specified dialog is among currently open modal dialogs.
   *
   * @param dialog dialog
   * @return {@code true} iff argument {@code dialog} is among currently open modal dialogs.
   */
  public boolean contains(@NotNull DialogPanel dialog) {
    ThreadAsserts.assertOnEdtUnlessAllowed();
    return indexOf(dialog) != -1;
  }


  /**
   * Opens a new modal dialog.
   *
   * @param dialog Dialog. Must not be {@code null}.
   * @param title  Caption. Must not be {@code null}.
   * @return Modal result.
   */
  public int show(@NotNull DialogPanel dialog, @NotNull String title) {
    return show(dialog, title, -1, false);
  }


  /**
   * Opens a new modal dialog.
   *
   * @param dialog  Dialog. Must not be {@code null}.
   * @param title   Caption. Must not be {@code null}.
   * @param timeout If positive, the dialog is kept off screen until {@code timeout}
   *                milliseconds have elapsed.
   * @param root    If {@code true}, the dialog is centered instead of being placed over the
   *                topmost open dialog.
   * @return Modal result.
   */
  public int show(@NotNull DialogPanel dialog, @NotNull String title, int timeout, boolean root) {
    ThreadAsserts.assertOnEdtUnlessAllowed();

    int count = entries.size();

    Anchor anchor = root || entries.isEmpty() ? CENTER : RELATIVE;

    FloatingWindow parent = count > 0 ? entries.get(count - 1).dialog : null;
    // Over an off-screen parent the dialog is centered, since the parent's position is no visible
    // reference.
    if (parent != null && parent.getAnchor() == OFF_SCREEN) {
      anchor = CENTER;
    }

    FloatingWindow descriptor = new FloatingWindow(parent, dialog, title);
    descriptor.setAnchor(anchor);
    if (anchor == RELATIVE) {
      if (parent == null) Checks.fail();

      // Place over the parent dialog, using some kind of
      // golden section.
      Dimension parentSize = parent.getPreferredSize();
      // Example: parent 400 by 500, child width 300, margin 10 give x = 50 and y = 191 - 10 = 181,
      // relative to the parent.
      int x = (parentSize.width - descriptor.getPreferredSize().width) / 2;
      int y = (int)(parentSize.height * 0.382 - descriptor.getMargin());
      descriptor.setRelativeLocation(new Point(x, y));
    }

    return push(descriptor, timeout);
  }


  /**
   * Opens a new modal dialog at the given location.
   *
   * @param dialog  Dialog to show. Must not be {@code null}.
   * @param title   Caption for the wrapping {@link FloatingWindow}. Must not be {@code null}.
   * @param screen  Location in the coordinates of the host's layered pane.
   * @param timeout If positive, the dialog is kept off screen until {@code timeout}
   *                milliseconds have elapsed.
   * @return Modal result.
   */
  public int showAt(
    @NotNull DialogPanel dialog, @NotNull String title, @NotNull Point screen, int timeout
  ) {
    ThreadAsserts.assertOnEdtUnlessAllowed();

    int count = entries.size();
    FloatingWindow parent = count > 0 ? entries.get(count - 1).dialog : null;

    FloatingWindow descriptor = new FloatingWindow(parent, dialog, title);
    descriptor.setAnchor(RELATIVE);

    JLayeredPane layered = host.getLayeredPane();
    Component realParent = parent != null ? parent : layered;
    // Converted into the parent's coordinates because layoutEntries converts the relative location
    // back from the parent.
    descriptor.setRelativeLocation(SwingUtilities.convertPoint(layered, screen, realParent));

    return push(descriptor, timeout);
  }


  /**
   * Blocks until the dialog is closed, then returns its result. Must run on the event dispatch
   * thread, since the loop calls the AWT dispatch thread's event pump on Thread.currentThread().
   */
  private int push(@NotNull FloatingWindow descriptor, int timeout) {
    ThreadAsserts.assertOnEdtUnlessAllowed();

    ComponentDecorator.getInstance().hide();
    descriptor.getContent2().setResultListener(host);

    Anchor anchor = descriptor.getAnchor();

    JLayeredPane layered = host.getLayeredPane();
    KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    // The focus owner from before the dialog opened, restored on close. The pane stands in when
    // nothing has focus.
    Component owner = kfm.getFocusOwner();
    if (owner == null) {
      owner = layered;
    }

    // Construct modal blocker component and add it to the pane.
    ClickBlocker blocker = new ClickBlocker();

    // Escape cancels the topmost dialog.
    blocker.registerKeyboardAction(
      new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          closeTop();
        }
      },
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
      JComponent.WHEN_IN_FOCUSED_WINDOW
    );

    JRootPane rootPane = layered.getRootPane();
    JButton defaultButton = (JButton)rootPane.getClientProperty("initialDefaultButton");

    ModalEntry entry = new ModalEntry(owner, blocker, descriptor, defaultButton);
    // From here on isBlocked treats everything outside this dialog as blocked.
    entries.add(entry);

    OverlayPane overlayPane = host.getOverlayPane();
    // Blocker first, so nextLayer puts the dialog one layer above its own blocker. Example: with
    // no modals the blocker gets 102 and the dialog 103; a nested dialog gets 104 and 105.
    overlayPane.addModal(blocker);
    overlayPane.addModal(descriptor);
    updateMenuEnabled();

    // if timeout is provided, show off screen
    Timer timer = null;
    if (timeout > 0) {
      // Laid out off screen until the timer restores the anchor.
      descriptor.setAnchor(OFF_SCREEN);
      timer = new Timer(timeout, e -> {
        descriptor.setAnchor(anchor);
        layoutEntries();
      });

      timer.setRepeats(false);
      timer.start();
    }

    layoutEntries();

    try {
      Class<?> eventDispatchThread = Class.forName("java.awt.EventDispatchThread");
      MethodInvoker pumpInvoker = new MethodInvoker(eventDispatchThread, "pumpOneEventForFilters", int.class);
      Object[] args = {-1};

      // Pump events on the current dispatch thread until the dialog is closed.
      while (entries.contains(entry)) {
        pumpInvoker.invoke(Thread.currentThread(), args);
      }
    } catch (Throwable e) {
      // Reflection failures and anything thrown while pumping are rethrown unchecked.
      throw new RuntimeException(e);
    }

    if (timer != null) {
      // Stops a pending timer so a dialog closed early triggers no later relayout.
      timer.stop();
    }

    return descriptor.getContent2().getResult();
  }


  // The calls DialogPanel makes through MainFrame.getWindowState(), under its names.
  public int addButton(@NotNull DialogPanel dialog, @NotNull String title) { return show(dialog, title); }

  public int findButtonIndex(@NotNull DialogPanel dialog, @NotNull String title, int timeout, boolean root) {
    return show(dialog, title, timeout, root);
  }

  public int showPopupAt(@NotNull DialogPanel dialog, @NotNull String title, @NotNull Point screen, int timeout) {
    return showAt(dialog, title, screen, timeout);
  }

  public void onDialogResult(@NotNull DialogPanel dialog) { close(dialog); }

  public void close(@NotNull DialogPanel dialog) {
    ThreadAsserts.assertOnEdtUnlessAllowed();
    dialog.setResultListener((MainFrame)null);
    ComponentDecorator.getInstance().hide();

    // An unknown panel throws with a listing of every open dialog's content.
    int index = indexOf(dialog);
    if (index == -1) {
      int count = entries.size();
      StringBuilder message = new StringBuilder("no descriptor found for " + dialog + "\n");
      message.append("descriptors.size()=").append(count).append('\n');
      for (int i = 0; i < count; i++) {
        message.append(i).append(" -> ").append(entries.get(i).dialog.getContent2()).append('\n');
      }
      throw new RuntimeException(message.toString());
    }

    ModalEntry entry = entries.get(index);

    JLayeredPane layered = host.getLayeredPane();

    if (index == entries.size() - 1) {
      ModalEntry removedEntry = entries.remove(index);
      if (removedEntry != entry) Checks.fail();

      // Restore focus and re-enable menu.
      Component owner = entry.owner;
      // The override holds only while components are removed and focus is requested, then is
      // cleared.
      FixedDefaultFocusPolicy.setOverrideComponent(owner);
      layered.remove(entry.dialog);
      layered.getRootPane().setDefaultButton(entry.defaultButton);
      layered.remove(entry.blocker);
      layered.repaint();
      // The old focus owner is used only if it still shows inside an overlay pane. Otherwise focus
      // goes to the next dialog, or to the toolbar when none remain.
      if (owner.isShowing() && ComponentUtils.findAncestor(OverlayPane.class, owner) != null) {
        SwingUtils.requestFocusSafely(owner);
      } else if (!entries.isEmpty()) {
        ModalEntry last = entries.get(entries.size() - 1);
        DialogPanel panel = last.dialog.getContent2();
        ComponentUtils.requestDefaultFocus(panel);
      } else {
        // This is the last dialog being closed.
        // Put the focus on the toolbar.
        JComponent toolBar = host.getToolBar();
        if (toolBar != null) {
          ComponentUtils.requestDefaultFocus(toolBar);
        }
      }

      FixedDefaultFocusPolicy.setOverrideComponent(null);
    } else {
      // The dialog is not the topmost one: just remove its components.
      ModalEntry removedEntry = entries.remove(index);
      if (removedEntry != entry) Checks.fail();
      layered.remove(entry.dialog);
      layered.remove(entry.blocker);
      layered.repaint();
    }

    // Menus enable again only when the last dialog closes.
    updateMenuEnabled();
  }
}
