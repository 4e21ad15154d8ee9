package com.alvero.ae.find;

import com.alvero.annotations.NotNull;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.PopupContent;
import com.alvero.filter.Filter;
import com.alvero.support.SnapshotException;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Base popup for choosing a From and a To set. Subclasses build the UI and fill fromSet and toSet.
 */
public abstract class SetPairPanel extends PopupContent {
  protected Filter fromSet;
  protected Filter toSet;

  public SetPairPanel() {
    // createContent() runs inside this constructor, before any subclass field initializers or
    // constructor bodies have run.
    final JPanel cp = new JPanel(new GridBagLayout());
    cp.add(createContent(), new GridConstraints(
      0, 0, 1, 1, 1.0, 0.0,
      Anchor.CENTER, Fill.BOTH, new Insets(0, 0, 5, 0)
    ));
    add(cp, BorderLayout.CENTER);
    getOkAction().setText("Find");
  }

  protected abstract JPanel createContent();

  // Nothing to apply by default
  public void applyTo(@NotNull SetPairSettings settings) {
  }

  public final void copyTo(@NotNull SetPairSettings settings) {
    settings.fromSet = fromSet;
    settings.toSet = toSet;
  }

  @Override
  public final void accept2() {
    // Both sets are required. accept2 is final, so subclasses cannot bypass this check.
    if (fromSet == null) throw new SnapshotException("Please specify 'From' set");
    if (toSet == null) throw new SnapshotException("Please specify 'To' set");
    super.accept2();
  }
}
