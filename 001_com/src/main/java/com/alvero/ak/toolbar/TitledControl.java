/*
 * Wraps a component under a subtitle label in a GridBagLayout, optionally adding a help button for
 * a topic. The public constructor supplies default insets for the wrapped component and delegates
 * to the private one, which builds every child once. After construction, setTitle changes only the
 * label text.
 */
package com.alvero.ak.toolbar;

import com.alvero.actions.HelpAction;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.HelpTopic;
import com.alvero.ui.IconSet;
import com.alvero.ui.Position;
import com.alvero.ui.SwingUtils;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TitledControl extends JComponent {

  @NotNull
  private final JLabel titleLabel;

  public TitledControl(
      @NotNull IconSet session,
      @NotNull String title,
      @NotNull JComponent component,
      @Nullable HelpTopic helpTopic) {
    // These default insets give the wrapped component 10 pixels at the top, left and right, and
    // none at the bottom.
    this(session, title, component, helpTopic, new Insets(10, 10, 0, 10));
  }

  private TitledControl(
      @NotNull IconSet session,
      @NotNull String title,
      @NotNull JComponent component,
      @Nullable HelpTopic helpTopic,
      @NotNull Insets insets) {

    setLayout(new GridBagLayout());

    titleLabel = SwingUtils.createSubLabel(title);

    add(
        titleLabel,
        new GridConstraints(
            0, 0, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE, new Insets(0, 10, 3, 10)));

    // A null topic adds no help button; for a non-null topic, the button's help context comes from
    // the given IconSet.
    if (helpTopic != null) {
      add(
          HelpAction.createHelpButton(helpTopic, session.helpContext, ""),
          new GridConstraints(
              1, 0, 1, 1, 1.0, 0.0, Position.BASELINE_LEADING, Fill.NONE, new Insets(0, 0, 0, 10)));
    }

    add(
        component,
        new GridConstraints(
            0, 2, 2, 1, 1.0, 0.0, Position.WEST, Fill.HORIZONTAL, insets));
  }

  /**
   * The label is kept in a field so that the title can change without rebuilding the layout.
   */
  public void setTitle(final String title) {
    titleLabel.setText(title);
  }
}
