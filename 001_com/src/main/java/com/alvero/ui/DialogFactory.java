/*
 * Builds modal dialogs around a PopupContent panel, owned by the window that holds keyboard focus
 * or, failing that, by the main frame. The PanelDialog it returns packs and centres itself on
 * show, and detaches its content pane on dispose. Every step asserts that it runs on the event
 * thread.
 */
package com.alvero.ui;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ae.popup.MainFrameManager;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public final class DialogFactory {
  @Guarded
  @NotNull
  public static JDialog createDialog(@NotNull PopupContent panel) {
    Preconditions2.assertOnEventThread();

    if (panel == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // Owner choice: a showing focus owner is used as is. One that is not showing is replaced by
    // its JFrame ancestor. With no focus owner or no such ancestor, the main frame is used, or
    // JOptionPane's root frame when MainFrameManager.instance is null.
    Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    if (focusOwner == null || !focusOwner.isShowing()) {
      if (focusOwner != null) {
        focusOwner = ComponentUtils.getAncestorOfClass(JFrame.class, focusOwner);
      }
      if (focusOwner == null) {
        MainFrameManager instance = MainFrameManager.instance;
        focusOwner = instance != null ? instance.requireFrame() : JOptionPane.getRootFrame();
      }
    }

    Window window =
        (focusOwner instanceof Window)
            ? ((Window) focusOwner)
            : SwingUtilities.getWindowAncestor(focusOwner);
    final JDialog dialog;

    // JDialog offers owner constructors only for Dialog and Frame, so any other window type is
    // rejected with IllegalArgumentException.
    if (window instanceof Dialog) {
      dialog = new PanelDialog((Dialog) window);
    } else if (window instanceof Frame) {
      dialog = new PanelDialog((Frame) window);
    } else {
      throw new IllegalArgumentException("wrong parent: " + focusOwner);
    }

    // A 10-pixel empty border on every side is set on the panel itself, not on the dialog.
    panel.setBorder(new EmptyBorder(10, 10, 10, 10));
    dialog.setContentPane(panel);

    return dialog;
  }

  @SuppressWarnings("serial")
  private static final class PanelDialog extends JDialog {

    @Guarded
    public PanelDialog(Frame parent) {
      Preconditions2.assertOnEventThread();

      super(parent, true);
    }

    @Guarded
    public PanelDialog(Dialog owner) {
      Preconditions2.assertOnEventThread();

      super(owner, true);
    }

    @Override
    @Guarded
    public void show() {
      Preconditions2.assertOnEventThread();

      // pack runs first so that centring on the owner uses the final size.
      pack();
      setLocationRelativeTo(getOwner());

      super.show();
    }

    @Override
    @Guarded
    public void dispose() {
      Preconditions2.assertOnEventThread();

      // The content pane is removed from the root pane before disposal, so the panel is no longer
      // attached to the disposed dialog.
      getRootPane().remove(getContentPane());
      super.dispose();
    }
  }
}
