/*
 * Wraps a StyledTextComponent in a bordered panel, forwarding font changes to it and replacing its
 * whole content from StyledText or a plain string.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public final class StyledTextPanel extends JPanel {
  private final StyledTextComponent textArea = new StyledTextComponent();

  public StyledTextPanel() {
    super(new BorderLayout());
    add(textArea, BorderLayout.CENTER);
    // A quarter of a scaled unit of empty border on every side.
    int insetPx = Scale.scale(0.25);
    setBorder(BorderFactory.createEmptyBorder(insetPx, insetPx, insetPx, insetPx));
  }

  /**
   * Empty means the component's content has zero length.
   */
  public boolean isEmpty() {
    return textArea.getLength() == 0;
  }

  @Override
  public void setFont(@NotNull Font font) {
    super.setFont(font);
    if (textArea != null) { // NULLS: java sets fonts in unfinished constructor
      textArea.setFont(font);
    }
  }

  /**
   * Always resets first, so null clears the content; finishUpdate runs in both cases.
   */
  public void setContent(@Nullable StyledText content) {
    textArea.reset();
    if (content != null) {
      content.appendTo(textArea);
    }
    textArea.finishUpdate();
  }

  public void setText(@Nullable String text) {
    // Plain text is wrapped in a StyledText; null clears the panel.
    setContent(text != null ? new StyledText(text) : null);
  }

}
