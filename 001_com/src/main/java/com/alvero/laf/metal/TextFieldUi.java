/*
 * Metal text field UI that paints a rounded background behind the text and drives a focus
 * animation: a focus gain or a non-temporary loss starts a transition, each animation frame
 * repaints the field, and two color blends built on the animator expose the current colors.
 * Painting replaces the base sequence with background, highlights, text, caret and drop caret,
 * drawn through a GraphicsContext that is restored afterwards.
 */
package com.alvero.laf.metal;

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
import javax.swing.text.View;

import com.alvero.util2.FieldAccessor;

import org.jetbrains.annotations.NotNull;

public class TextFieldUi extends MetalTextFieldUI {
  private final @NotNull JTextField textField;

  @SuppressWarnings("UnusedDeclaration")
  public static ComponentUI createUI(@NotNull JComponent c) {
    // createUI needs a JTextField; any other component throws ClassCastException.
    return new TextFieldUi((JTextField) c);
  }

  protected TextFieldUi(@NotNull JTextField textField) {
    this.textField = textField;
    // Each animation frame repaints the whole field.
    caret = new Animator(textField) {
      @Override
      public void onFrame() {
        textField.repaint();
      }
    };

    Theme.TextComponentTheme theme = Theme.textComponentTheme;
    // Both blends are built on the animator with a pair of theme colors each; getNormalColor and
    // getFocusColor read their current colors.
    normalColor = new ColorBlend(caret, theme.placeholderColor, theme.caretColor);
    focusColor = new ColorBlend(caret, theme.selectionTransparent, theme.selectionColor);
  }

  @Override
  public void installUI(@NotNull JComponent c) {
    super.installUI(c);
    textField.addFocusListener(focusHandler);
    // Non-opaque so the parent shows through around the rounded corners.
    textField.setOpaque(false);
  }

  @Override
  public void uninstallUI(@NotNull JComponent c) {
    super.uninstallUI(c);
    // Removes the same handler instance installUI added.
    textField.removeFocusListener(focusHandler);
  }

  private final @NotNull Animator caret;
  private final @NotNull ColorBlend normalColor;
  private final @NotNull ColorBlend focusColor;

  final @NotNull Color getNormalColor() {
    return normalColor.getColor();
  }

  final @NotNull Color getFocusColor() {
    return focusColor.getColor();
  }

  private final @NotNull FocusListener focusHandler = new FocusListener() {
    @Override
    public void focusGained(@NotNull FocusEvent event) {
      caret.transition(true);
    }

    @Override
    public void focusLost(@NotNull FocusEvent event) {
      // A temporary focus loss leaves the animator in its focused state.
      if (event.isTemporary()) {
        return;
      }
      caret.transition(false);
    }
  };

  @Override
  protected void paintBackground(@NotNull Graphics lowLevelGraphics) {
    GraphicsContext graphics = new GraphicsContext(lowLevelGraphics);
    try {
      graphics.setColor(textField.getBackground());

      Insets insets = textField.getInsets();
      Insets margins = textField.getMargin();
      graphics.enableAntialiasing();
      // The rectangle is widened by the margins plus one pixel per side; with insets 3, margins 2
      // and width 100 it starts at x 0 and is 100 wide.
      graphics.fillRoundRect(insets.left - margins.left - 1, insets.top - margins.top - 1,
                             textField.getWidth() - insets.left - insets.right + margins.left + margins.right + 2,
                             textField.getHeight() - insets.top - insets.bottom + margins.top + margins.bottom + 2, 4, 4);
    }
    finally {
      // Restored in finally so drawing state is put back even if filling throws.
      graphics.restore();
    }
  }

  private void markPainted() {
    try {
      // Sets BasicTextUI's private painted flag by reflection, since this override never calls
      // super.paintSafely; any failure is rethrown unchecked.
      new FieldAccessor<Boolean>(BasicTextUI.class, "painted").set(this, true);
    } catch (Throwable e) {
      throw new RuntimeException(e);
    }
  }

  private DefaultCaret getDropCaret() {
    // The drop caret is private in BasicTextUI, so it is read reflectively.
    return (DefaultCaret) FieldAccessor.readField(BasicTextUI.class, "dropCaret", this);
  }

  @Override
  protected void paintSafely(@NotNull Graphics lowLevelGraphics) {
    GraphicsContext graphics = new GraphicsContext(lowLevelGraphics);
    try {
      markPainted();
      Highlighter highlighter = textField.getHighlighter();
      Caret myCaret = textField.getCaret();
  
      // Order matters: background first, highlights beneath the text, then text, with the carets
      // on top.
      paintBackground(graphics);
      if (highlighter != null) {
        highlighter.paint(graphics);
      }

      Rectangle r = getVisibleEditorRect();
      // The text views are skipped when getVisibleEditorRect returns null.
      if (r != null) {
        View root = getRootView(textField);
        root.paint(graphics, r);
      }

      if (myCaret != null) {
        myCaret.paint(graphics);
      }

      DefaultCaret dropCaret = getDropCaret();
      if (dropCaret != null) {
        dropCaret.paint(lowLevelGraphics);
      }
    } finally {
      graphics.restore();
    }
  }
}
