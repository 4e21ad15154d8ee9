package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public final class TextPanel extends JPanel {
  private final StyledTextBuilder textArea = new StyledTextBuilder();

  public TextPanel() {
    super(new BorderLayout());
    add(textArea, BorderLayout.CENTER);
    setBorder(BorderFactory.createEmptyBorder(DpiScale.scale(0.25), DpiScale.scale(0.25), DpiScale.scale(0.25), DpiScale.scale(0.25)));
  }

  /**
   * Empty means no characters are in the text area, which covers both null and empty content.
   */
  public boolean isEmpty() {
    return textArea.getLength() == 0;
  }

  /**
   * Set font for displayed text
   */
  @Override
  public void setFont(@NotNull final Font font) {
    super.setFont(font);
    // Null guard needed: the superclass constructor may call setFont before this field is set.
    if (textArea != null) {
      textArea.setFont(font);
    }
  }

  /**
   * Display rich text in panel
   *
   * @param text text to display. Can be null
   */
  public void setContent(@Nullable2 final RichText text) {
    // Old content is cleared first, so null content leaves the panel empty.
    textArea.reset();
    if (text != null) {
      text.render(textArea);
    }
    textArea.finishUpdate();
  }

  /**
   * Display plain text in panel
   *
   * @param text text to display. Can be null
   */
  public void setText(@Nullable2 final String text) {
    setContent(text != null ? new RichText(text) : null);
  }
}
