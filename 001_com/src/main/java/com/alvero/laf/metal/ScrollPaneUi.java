/*
 * Gives a scroll pane a focus ring whose colors animate with the focus of its view. focusListener
 * drives hoverModel, which repaints the pane, and ScrollPaneBorder reads getOuterColor and
 * getInnerColor while painting. Focus goes to the view, so viewListener on the viewport puts
 * focusListener onto each view as it is added and takes it off as it is removed. The ring only
 * reacts after installUI has run, and uninstallUI detaches both listeners.
 */
package com.alvero.laf.metal;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalScrollPaneUI;

import org.jetbrains.annotations.NotNull;

public final class ScrollPaneUi extends MetalScrollPaneUI {
  @NotNull
  private final JScrollPane scrollPane;
  @NotNull
  private final Animator hoverModel;
  @NotNull
  private final ColorBlend outerColor;
  @NotNull
  private final ColorBlend innerColor;
  @NotNull
  private final FocusListener focusListener;
  @NotNull
  private final ContainerListener viewListener;

  public static ComponentUI createUI(@NotNull final JComponent b) {
    return new ScrollPaneUi((JScrollPane) b);
  }

  private ScrollPaneUi(@NotNull final JScrollPane scrollPane) {
    this.scrollPane = scrollPane;
    this.scrollPane.setOpaque(false);
    this.hoverModel = new Animator(this.scrollPane) {
      @Override
      public void onStateChanged() {
        ScrollPaneUi.this.scrollPane.repaint();
      }
    };
    final Theme.TextComponentTheme theme = Theme.textComponentTheme;
    this.outerColor = new ColorBlend(hoverModel, theme.placeholderColor, theme.caretColor);
    // The inner blend pairs a fully transparent copy of the selection color with the opaque color
    // itself.
    this.innerColor = new ColorBlend(hoverModel, Theme.withAlpha(theme.selectionColor, 0), theme.selectionColor);
    this.focusListener = new FocusListener() {
      @Override
      public void focusGained(@NotNull FocusEvent e) {
        hoverModel.transition(true);
      }

      @Override
      public void focusLost(@NotNull FocusEvent e) {
        // Temporary losses, such as when the window loses activation, leave the ring lit.
        if (e.isTemporary())
          return;
        hoverModel.transition(false);
      }
    };
    this.viewListener = new ContainerListener() {
      @Override
      public void componentAdded(@NotNull ContainerEvent e) {
        // Each view added to the viewport gets the focus listener, and removal takes it off, so a
        // replaced view stops driving the ring.
        e.getChild().addFocusListener(focusListener);
      }

      @Override
      public void componentRemoved(@NotNull ContainerEvent e) {
        e.getChild().removeFocusListener(focusListener);
      }
    };
  }

  @Override
  public void installUI(final JComponent c) {
    super.installUI(c);

    // The view present at install gets the listener; views set later get it when added to the
    // viewport and lose it when removed.
    final Component view = scrollPane.getViewport().getView();
    if (view != null) {
      // the view, not the scroll pane, receives the focus
      view.addFocusListener(focusListener);
    }
    scrollPane.getViewport().addContainerListener(viewListener);
  }

  @Override
  public void uninstallUI(final JComponent c) {
    super.uninstallUI(c);

    // Removal mirrors installUI: the container listener goes first, then the current view's focus
    // listener.
    scrollPane.getViewport().removeContainerListener(viewListener);
    final Component view = scrollPane.getViewport().getView();
    if (view != null) {
      view.removeFocusListener(focusListener);
    }
  }

  @NotNull
  final Color getOuterColor() {
    return outerColor.getColor();
  }

  @NotNull
  final Color getInnerColor() {
    return innerColor.getColor();
  }
}
