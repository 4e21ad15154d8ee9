/*
 * Renders a clickable, link-like label that notifies its registered ActionListeners on a left
 * click. Theme colours come from a SelectionTheme, or a shared default when none is set.
 * applyTheme turns them into two ColorTweens driven by one hover Animator. Entering the button
 * activates the animator, leaving deactivates it, and each animator frame repaints the button.
 * Painting takes the text colour from the normal tween and, unless the style is flat, draws an
 * underline under the text rectangle the label UI just laid out.
 */
package com.alvero.ui;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.NativeFieldAccessor;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.ai.button.Animator;
import com.alvero.ae.ai.button.ColorTween;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ui.theme.laf.SelectionTheme;
import com.alvero.tooltip.TooltipManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicLabelUI;

public class ActionButton extends RotatableLabel {
  /**
   * Kept in registration order and checked for duplicates by addActionListener; setHandler
   * replaces the contents without that check.
   */
  private final @NotNull ArrayList<ActionListener> listeners = new ArrayList<>(2);
  private boolean hovered;
  /**
   * Final, yet applyTheme reads it as null while the superclass constructor runs updateUI, because
   * it is assigned only later in this class's constructor.
   */
  private final @NotNull Animator hoverEffect;
  /**
   * Both tweens are replaced on every applyTheme, and each old one is detached from the animator
   * first.
   */
  private ColorTween normalPainter, hoverPainter;
  private @Nullable2 SelectionTheme colorScheme;

  public static @NotNull ActionButton create(@NotNull String text, @NotNull AppAction action) {
    return new ActionButton(text, action.getDescription(), action);
  }

  public static @NotNull ActionButton createButton(@NotNull String text, @NotNull AppAction action) {
    return create(text, action);
  }

  public ActionButton() {
    this("", null, null);
  }

  public ActionButton(@NotNull String text) {
    this(text, null, null);
  }

  public ActionButton(@NotNull String text, @Nullable2 ActionListener activeListener) {
    this(text, null, activeListener);
  }

  public ActionButton(@NotNull String text, @Nullable2 String hint, @Nullable2 ActionListener activeListener) {
    this(text, null, hint, activeListener);
  }

  /**
   * Every other constructor and both factories end here.
   */
  public ActionButton(@NotNull String text, @Nullable2 Icon icon, @Nullable2 String hint, @Nullable2 ActionListener activeListener) {
    super(text, icon);

    if (activeListener != null) {
      addActionListener(activeListener);
    }

    // A tooltip is set only for a non-empty hint that differs from the text: with text "Open", a
    // hint of "Open" or "" sets none, while "Open file" sets one.
    if (!text.equals(hint) && hint != null && !hint.isEmpty()) {
      TooltipManager.getInstance().setText(this, hint);
    }

    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseEntered(MouseEvent e) {
        hovered = true;
        hoverEffect.setActive(true);
      }

      @Override
      public void mouseExited(MouseEvent e) {
        hovered = false;
        hoverEffect.setActive(false);
      }
    });

    addMouseListener(new MouseAdapter2() {
      @Override
      public void onLeftClick(@NotNull MouseEvent e) {
        fireClick();
      }
    });

    hoverEffect = new Animator(this) {
      @Override
      public void requestRepaint() {
        ActionButton.this.repaint();
      }
    };

    // The superclass's call to updateUI ran before hoverEffect was assigned, so this second pass
    // is the one that builds the tweens paintComponent reads.
    updateUI();
  }

  @Override
  public void updateUI() {
    super.updateUI();
    applyTheme();
  }

  private void fireClick() {
    // Every listener receives this same event, in registration order, with the command
    // "hyperlinkClicked".
    var e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "hyperlinkClicked");
    for (var listener : listeners) {
      listener.actionPerformed(e);
    }
  }

  public final void addActionListener(@NotNull ActionListener l) {
    // Adding a listener that is already registered fails the precondition instead of registering
    // it twice.
    Preconditions2.requireFalse(listeners.contains(l));
    listeners.add(l);
  }

  public final void onAction(@NotNull ActionListener l) { addActionListener(l); }

  public final void onClick(@NotNull ActionListener l) {
    addActionListener(l);
  }

  /** Makes the given handler the button's only listener. */
  public final void setHandler(@NotNull ActionListener handler) {
    // Any listeners added earlier are dropped.
    listeners.clear();
    listeners.add(handler);
  }

  @Guarded
  public final void removeActionListener(@NotNull ActionListener l) {
    // Removing a listener that was never registered fails the precondition.
    Preconditions2.requireTrue(listeners.contains(l));
    listeners.remove(l);
  }

  private void applyTheme() {
    if (colorScheme != null) {
      colorScheme.init();
    }
    // called from the super constructor before the animator exists
    if (hoverEffect == null) return;
    // Each pass reads the active scheme's colours afresh.
    var scheme = getActiveScheme();
    var focusColor = scheme.getFocusColor();
    if (normalPainter != null) {
      hoverEffect.removeListener(normalPainter);
    }
    normalPainter = new ColorTween(hoverEffect, scheme.getColor(false), focusColor);
    if (hoverPainter != null) {
      hoverEffect.removeListener(hoverPainter);
    }
    // The hover tween runs from the focus colour with zero alpha to the opaque focus colour, so
    // the hover underline blends from invisible to full colour.
    hoverPainter = new ColorTween(hoverEffect, ThemeColors.withAlpha(focusColor, 0), focusColor);

    // Only a font supplied by the look and feel is replaced; a font a caller set directly is not a
    // UIResource and survives theme changes.
    if (getFont() instanceof UIResource) {
      var font = Fonts.getLabelFont();
      var override = getFontOverride();
      if (override != null) {
        font = Fonts.deriveStyledFont(font, override);
      }
      setFont(font);
    }
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    invalidate();
  }

  /**
   * Subclasses may return a style that applyTheme applies to the label font; null keeps the plain
   * label font.
   */
  protected @Nullable2 FilterMode getFontOverride() {
    return null;
  }

  @Override
  protected void paintComponent(@NotNull Graphics g) {
    // A disabled button paints with the label's own foreground and gets no underline.
    if (!isEnabled()) {
      super.paintComponent(g);
      return;
    }

    // The text colour must be set before the superclass paints the text.
    setForeground(normalPainter.getColor());
    super.paintComponent(g);
    // Runs after the superclass paint, so the label UI's text rectangle describes this frame.
    paintUnderline(g);
  }

  /** The button's look; a flat button draws no underline. */
  protected @NotNull ButtonStyle getStyle() {
    return ButtonStyle.LINK;
  }

  private void paintUnderline(@NotNull Graphics g) {
    if (getText().isEmpty() || getStyle() == ButtonStyle.FLAT) return;

    var scheme = getActiveScheme();
    // A focusable scheme underlines at all times in its normal colour; otherwise the line appears
    // only while hovered, in the hover tween's colour.
    if (scheme.isFocusable() || hovered) {
      // Reads the BasicLabelUI field that holds the rectangle the text was last painted into; the
      // cast holds only while the installed UI is a BasicLabelUI.
      var textArea = (Rectangle) NativeFieldAccessor.readField(BasicLabelUI.class, "paintTextR", (BasicLabelUI) getUI());
      Preconditions2.requireNotNull(textArea);
      Color lineColor;
      if (scheme.isFocusable()) {
        lineColor = scheme.getColor(false);
      } else {
        lineColor = hoverPainter.getColor();
      }
      g.setColor(lineColor);
      // The line sits on the bottom pixel row of the text rectangle: for x 10, y 4, width 50 and
      // height 16 it runs from (10,19) to (59,19).
      g.drawLine(textArea.x, textArea.y + textArea.height - 1, textArea.x + textArea.width - 1,
          textArea.y + textArea.height - 1);
    }
  }

  private @NotNull SelectionTheme getActiveScheme() {
    return colorScheme != null ? colorScheme : ThemeColors.notificationBase;
  }

  public final void setColorScheme(@Nullable2 SelectionTheme colorScheme) {
    // Only stores the scheme: the underline uses it at the next paint, but the tweens pick it up
    // only at the next updateUI.
    this.colorScheme = colorScheme;
  }
}
