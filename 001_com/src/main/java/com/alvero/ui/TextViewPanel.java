/*
 * Shows a given text read-only in a wrapped text area, optionally with a component placed before
 * it, along with a Copy button and an OK button. For SplitMode.PATH a checkbox, selected at the
 * start, switches between the original text and a copy with one path element per line. updateText
 * recomputes the area from the stored original each time, so toggling back restores the text
 * exactly. With SplitMode.NONE the checkbox is never added or selected, and the text appears as
 * given.
 */
package com.alvero.ui;

import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.scroll.PanelWrapper;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextViewPanel extends OtherDialogPanel {
  private final SplitMode splitMode;
  private final String text;
  private final JTextArea textArea;
  private final JCheckBox splitBox;

  public TextViewPanel(@NotNull final String text, @NotNull final SplitMode splitMode) {
    this(null, text, splitMode);
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (splitMode == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
  }
  public TextViewPanel(@Nullable final JComponent c, @NotNull final String text, @NotNull final SplitMode splitMode) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (splitMode == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    this.text = text;
    this.splitMode = splitMode;

    textArea = SwingUtils2.newSizedTextArea(10, 60);
    textArea.setLineWrap(true);
    textArea.setEditable(false);
    JPanel textPanel = new JPanel(new GridBagLayout());
    if (c != null) {
      textPanel.add(c, new GridConstraints(0, 0, 1, 1, 1, 1, Position.WEST, Fill.HORIZONTAL, new Insets(0, 0, 10, 0)));
    }
    textPanel.add(new PanelWrapper(textArea), new GridConstraints(0, 1, 1, 1, 1, 1, Position.CENTER, Fill.BOTH));

    splitBox = ComponentUtils.createCheckBox("Split into lines by elements{S}");
    // The listener and the initial selection are set only here, so in NONE mode the box stays
    // unselected and updateText never reaches the splitting branch.
    if (this.splitMode != SplitMode.NONE) {
      textPanel.add(splitBox, new GridConstraints(0, 2, 1, 1, 0, 0, Position.WEST, Fill.BOTH, new Insets(5, 0, 0, 0)));
      splitBox.setSelected(true);
      splitBox.addActionListener(x -> updateText());
    }

    // Runs before the panel is shown so that the area starts with the text in its initial form.
    updateText();
    add(textPanel, BorderLayout.CENTER);

    setExtraButtons(new MenuAction() {
      {
        setText("Copy");
        setOwnSized(true);
      }
      @Override
      public void performAction(@NotNull final ActionContext context) {
        if (context == null) {
          throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Copies what the area shows, trimmed, so the split form is what gets copied while the box
        // is selected.
        SwingUtils.copyToClipboard(ComponentUtils.getTrimmedText(textArea));
      }
    });
    setButtons(getOkAction());
  }

  public void setLineWrap(boolean flag) {
    textArea.setLineWrap(flag);
  }

  private void updateText() {
    final String text2;
    if (splitBox.isSelected()) {
      if (splitMode == SplitMode.PATH) {
        // A semicolon or a backslash marks a Windows path list, so "C:\a;C:\b" becomes two lines
        // and the drive colons stay intact. Otherwise the text is split at colons, and
        // "/usr/bin:/bin" becomes "/usr/bin" and "/bin".
        if (text.contains(";") || text.contains("\\")) { // Windows
          text2 = text.replace(';', '\n');
        }
        else { // Unix
          text2 = text.replace(':', '\n');
        }
      }
      else {
        throw new IllegalStateException("bad splitter: " + splitMode);
      }
    }
    else {
      text2 = this.text;
    }
    SwingUtils.setTextAndScrollTop(textArea, text2);
  }

  public enum SplitMode {
    NONE, PATH
  }
}
