/*
 * Lays out a small title label, an optional help button built from the given help text, and an
 * optional content component in a grid. When content is present, it fills horizontally and uses
 * the content inset. The title label is kept so that setTitle can change its text later.
 */
package com.alvero.ui.capture;

import com.alvero.actions.HelpAction;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.HelpText;
import com.alvero.ui.IconSet;
import com.alvero.ui.SwingUtils2;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;

public final class TitledSection extends JComponent {
  @NotNull private final JLabel titleLabel;

  public TitledSection(
      @NotNull IconSet iconSet,
      @NotNull String title,
      @Nullable JComponent content,
      @Nullable HelpText helpText) {

    // The default content inset is 10 on the top, left and right, and 0 at the bottom.
    this(iconSet, title, content, helpText, new Insets(10, 10, 0, 10));
  }

  private TitledSection(
      @NotNull IconSet iconSet,
      @NotNull String title,
      @Nullable JComponent content,
      @Nullable HelpText helpText,
      @NotNull Insets contentInset) {

    setLayout(new GridBagLayout());
    this.titleLabel = SwingUtils2.createSmallLabel(title);
    add(titleLabel, new GridConstraints(0, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, 10, 3, 10)));

    // When help text or content is null, that component is simply not added.
    if (helpText != null) {
      add(HelpAction.createHelpButton(helpText, iconSet.helpIcon, ""), new GridConstraints(
          1, 0, 1, 1, 1, 0, Anchor.BASELINE_LEADING, Fill.NONE, new Insets(0, 0, 0, 10)
      ));
    }

    if (content != null)
      add(content, new GridConstraints(0, 2, 2, 1, 1, 0, Anchor.WEST, Fill.HORIZONTAL, contentInset));
  }

  public void setTitle(String title) {
    titleLabel.setText(title);
  }
}
