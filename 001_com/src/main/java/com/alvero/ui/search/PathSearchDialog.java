package com.alvero.ui.search;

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
 * Base popup for choosing a From and a To set. Subclasses build the UI and fill fromSource and toSource.
 */
public abstract class PathSearchDialog extends PopupContent {
  protected Filter fromSource;
  protected Filter toSource;

  public PathSearchDialog() {
    // createPanel() runs inside this constructor, before any subclass field initializers or
    // constructor bodies have run.
    final JPanel cp = new JPanel(new GridBagLayout());
    // The panel fills horizontally with weight 1.0, takes no extra height and keeps 5 pixels of
    // space below it.
    cp.add(createPanel(), new GridConstraints(
      0, 0, 1, 1, 1.0, 0.0,
      Anchor.CENTER, Fill.BOTH, new Insets(0, 0, 5, 0)
    ));
    add(cp, BorderLayout.CENTER);
    getOkAction().setText("Find");
  }

  protected abstract JPanel createPanel();

  /** Shows the sets of the given settings. */
  public void load(@NotNull PathSearchSettings settings) {
    fromSource = settings.fromSource;
    toSource = settings.toSource;
  }

  /** Hands the chosen sets on to the settings. */
  public final void apply(@NotNull PathSearchSettings settings) {
    // Only references are copied, so the settings then hold the same Filter objects the dialog
    // chose.
    settings.fromSource = fromSource;
    settings.toSource = toSource;
  }

  @Override
  public final void accept2() {
    // Both sets are required. accept2 is final, so subclasses cannot bypass this check.
    if (fromSource == null) throw new SnapshotException("Please specify 'From' set");
    // From is checked first, so when both are missing only the From message shows.
    if (toSource == null) throw new SnapshotException("Please specify 'To' set");
    super.accept2();
  }
}
