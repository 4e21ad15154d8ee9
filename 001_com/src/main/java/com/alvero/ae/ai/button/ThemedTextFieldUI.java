/*
 * Text field look that belongs to the one JTextField it was created for. It paints a rounded
 * background and repeats the base paint sequence itself, in the order background, highlights, text
 * views, caret, then drop caret. It reaches into two private fields of BasicTextUI by reflection,
 * setting painted and reading dropCaret. Focus changes switch the caretRepaint animator on and
 * off, and that animator's repaint request repaints the field; the two color tweens built on it
 * supply getNormalColor and getFocusColor.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;
import com.alvero.support.NativeFieldAccessor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextUI;
import javax.swing.plaf.metal.MetalTextFieldUI;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Highlighter;

public class ThemedTextFieldUI extends MetalTextFieldUI {

  private final @NotNull JTextField textField;

  public static ComponentUI createUI(@NotNull JComponent c) {
    // The cast means this look can only be installed on JTextField instances; any other component
    // throws ClassCastException.
    return new ThemedTextFieldUI((JTextField)c);
  }

  private final @NotNull Animator caretRepaint;

  private final @NotNull ColorTween normalColor;
  private final @NotNull ColorTween focusColor;
  private final @NotNull FocusListener focusListener;

  protected ThemedTextFieldUI(@NotNull JTextField textField) {
    this.textField = textField;

    caretRepaint = new Animator(textField) {
      @Override public void requestRepaint() {
        ThemedTextFieldUI.this.textField.repaint();
      }
    };


    ThemeColors.TextComponentPalette palette = ThemeColors.textComponentPalette;

    normalColor = new ColorTween(caretRepaint, palette.tableHeaderBorderColor, palette.caretColor);
    focusColor = new ColorTween(caretRepaint, palette.selectionFade, palette.selectionColor);

    focusListener = new FocusListener() {
      @Override public void focusGained(@NotNull FocusEvent e) {
        caretRepaint.setActive(true);
      }

      @Override public void focusLost(@NotNull FocusEvent e) {
        // A temporary loss, such as focus moving to another window, leaves the animator running;
        // only a permanent loss stops it.
        if (e.isTemporary()) {
          return;
        }
        caretRepaint.setActive(false);
      }
    };
  }

  @Override public void installUI(@NotNull JComponent c) {
    super.installUI(c);

    textField.addFocusListener(focusListener);
    // The field is made non-opaque so the area outside the rounded fill shows the parent, while
    // paintSafely still paints the background on every pass.
    textField.setOpaque(false);
  }

  @Override public void uninstallUI(@NotNull JComponent c) {
    super.uninstallUI(c);

    textField.removeFocusListener(focusListener);
  }

  final @NotNull Color getNormalColor() {
    return normalColor.getColor();
  }

  final @NotNull Color getFocusColor() {
    return focusColor.getColor();
  }

  @Override protected void paintBackground(@NotNull Graphics g) {
    RestoringGraphics2D g2 = new RestoringGraphics2D(g);
    try {
      g2.setColor(textField.getBackground());
      Insets insets = textField.getInsets();
      Insets margin = textField.getMargin();
      g2.enableAntialiasing();

      int padding = 1;
      int arc = 4;

      // Grows the inner text area by the margin plus one pixel of padding on each side; with
      // insets of 3 and margins of 2, a 100 by 24 field gives a 100 by 24 rectangle at 0, 0.
      g2.fillRoundRect(insets.left - margin.left - padding,
                       insets.top - margin.top - padding,
                       textField.getWidth() - insets.left - insets.right + margin.left + margin.right + 2 * padding,
                       textField.getHeight() - insets.top - insets.bottom + margin.top + margin.bottom + 2 * padding,
                       arc, arc);
    } finally {
      g2.restoreState();
    }
  }

  // Sets BasicTextUI's private "painted" flag reflectively
  private void installPaintedHook() {
    try {
      NativeFieldAccessor<BasicTextUI> paintedField = new NativeFieldAccessor<BasicTextUI>(BasicTextUI.class, "painted");
      // This override replaces the whole base paintSafely, so the private flag that the base
      // method would set is set here instead; any failure is rethrown unchecked.
      paintedField.set(this, true);
    } catch (Throwable e) {
      throw new RuntimeException(e);
    }
  }

  private DefaultCaret getDropCaret() {
    return (DefaultCaret)NativeFieldAccessor.readField(BasicTextUI.class, "dropCaret", this);
  }

  @Override protected void paintSafely(@NotNull Graphics g) {
    RestoringGraphics2D g2 = new RestoringGraphics2D(g);
    try {
      installPaintedHook();

      Highlighter highlighter = textField.getHighlighter();
      Caret caret = textField.getCaret();

      // paint the background as normal
      paintBackground(g2);

      // Paint the highlights
      if (highlighter != null) {
        highlighter.paint(g2);
      }

      // Paint the view hierarchy
      Rectangle alloc = getVisibleEditorRect();
      if (alloc != null) {
        getRootView(textField).paint(g2, alloc);
      }

      // Paint the caret
      if (caret != null) {
        caret.paint(g2);
      }

      // Paint the drop location as necessary
      DefaultCaret dropCaret = getDropCaret();
      if (dropCaret != null) {
        dropCaret.paint(g);
      }
    } finally {
      g2.restoreState();
    }
  }

}
