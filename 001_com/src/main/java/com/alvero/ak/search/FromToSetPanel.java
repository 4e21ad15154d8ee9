/*
 * Base dialog for searches between a 'From' and a 'To' set: it wraps the subclass's content panel
 * in a GridBagLayout and renames the OK action to Find. Subclasses fill fromSet and toSet from
 * their own controls; ok() throws until both are non-null, and copySetsTo() then hands them to a
 * FromToSetSettings.
 */
package com.alvero.ak.search;

import com.alvero.ui.Position;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.DialogPanel;
import com.alvero.util2.FileAccessException;
import com.alvero.query.xml.Query;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public abstract class FromToSetPanel extends DialogPanel {
  protected Query fromSet;
  protected Query toSet;

  public FromToSetPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    // createContentPanel() runs inside this superclass constructor, before subclass field
    // initializers, so overrides cannot rely on their own initialized fields.
    panel.add(createContentPanel(), new GridConstraints(0, 0, 1, 1,
        1.0, 0.0, Position.CENTER, Fill.BOTH, new Insets(0, 0, 5, 0)));
    add(panel, "Center");
    getOkAction().setText("Find");
  }

  protected abstract JPanel createContentPanel();

  /**
   * Empty hook that subclasses may override to check the settings.
   */
  public void verifySettings(@NotNull final FromToSetSettings settings) {
  }

  public final void copySetsTo(@NotNull final FromToSetSettings settings) {
    settings.fromSet = fromSet;
    settings.toSet = toSet;
  }

  @Override
  public final void ok() {
    if (fromSet == null) {
      throw new FileAccessException("Please specify 'From' set");
    }
    if (toSet == null) {
      throw new FileAccessException("Please specify 'To' set");
    }
    super.ok();
  }
}
