/*
 * Collects an optional persistent ID range and a search scope in a dialog. ok() parses both
 * editors into the public minId and maxId fields for the caller and rejects a range whose minimum
 * exceeds its maximum. The scope choice is kept in a ConfigFlag keyed under
 * find-object-by-persistent-id, restored in the constructor and written back in ok() only when a
 * current set exists.
 */
package com.alvero.ak.search;

import com.alvero.prefs.ConfigFlag;
import com.alvero.registry.PreferenceStore;
import com.alvero.prefs.ProfilerSession;
import com.alvero.ui.DialogPanel;
import com.alvero.ui.FilterField;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.ComponentUtils;
import com.alvero.util2.FileAccessException;
import com.alvero.support.StringUtils;

import java.awt.Dimension;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FindByPersistentIdPanel extends DialogPanel {
  @NotNull
  private final FilterField minIdEditor;
  @NotNull
  private final FilterField maxIdEditor;
  @NotNull
  private final JRadioButton entireSnapshotButton;
  @NotNull
  private final JRadioButton currentSetButton;

  @NotNull
  private static final String FIND_KEY = "find-object-by-persistent-id";

  @NotNull
  private final ConfigFlag findInSetSetting;
  private final boolean currentSetAvailable;

  /**
   * Either bound may be null after ok(), and then no ordering check is applied to it here.
   */
  @Nullable
  public Long minId;
  @Nullable
  public Long maxId;

  public FindByPersistentIdPanel(final boolean currentSetAvailable, @NotNull final PreferenceStore settings) {
    findInSetSetting = new ConfigFlag(settings, FIND_KEY + ".find-in-set", true);
    this.currentSetAvailable = currentSetAvailable;

    // Each editor gets its own ProfilerSession key, .min and .max, and no default text.
    minIdEditor = new FilterField(new ProfilerSession(settings, FIND_KEY + ".min"), null);
    maxIdEditor = new FilterField(new ProfilerSession(settings, FIND_KEY + ".max"), null);
    entireSnapshotButton = ComponentUtils.createRadioButton("Find in entire snapshot{e}");
    currentSetButton = ComponentUtils.createRadioButton("Find in current set only{c}");
    // Grouping makes the two buttons exclusive, so isCurrentSetOnly() reflects the single chosen
    // scope.
    final ButtonGroup group = new ButtonGroup();
    group.add(currentSetButton);
    group.add(entireSnapshotButton);

    setFocusComponent((JComponent) minIdEditor.getEditor().getEditorComponent());

    final GridBuilder mainGrid = new GridBuilder(2);
    mainGrid.add(ComponentUtils.createLabelFor("Min. ID (optional):", minIdEditor.getEditor().getEditorComponent())).setPadding(3).setSpacing(10);
    mainGrid.addWide(minIdEditor).setPadding(3);
    minIdEditor.setEditable(true);
    // Width is held between 250 and 350 while the height follows the editor's own preferred
    // height.
    final Dimension preferredSize = minIdEditor.getPreferredSize();
    minIdEditor.setMinimumSize(new Dimension(250, preferredSize.height));
    minIdEditor.setPreferredSize(new Dimension(250, preferredSize.height));
    minIdEditor.setMaximumSize(new Dimension(350, preferredSize.height));

    mainGrid.add(ComponentUtils.createLabelFor("Max. ID (optional):", maxIdEditor.getEditor().getEditorComponent())).setPadding(3);
    mainGrid.addWide(maxIdEditor).setPadding(3);
    maxIdEditor.setEditable(true);
    final Dimension preferredSize1 = maxIdEditor.getPreferredSize();
    maxIdEditor.setMinimumSize(new Dimension(250, preferredSize1.height));
    maxIdEditor.setPreferredSize(new Dimension(250, preferredSize1.height));
    maxIdEditor.setMaximumSize(new Dimension(350, preferredSize1.height));

    mainGrid.addWideRow(entireSnapshotButton).setIndent(10);
    mainGrid.addWideRow(currentSetButton);
    add(mainGrid.build(), "Center");

    getOkAction().setText("Find");

    // Without a current set the current-set button is disabled and the entire snapshot is forced.
    if (currentSetAvailable) {
      currentSetButton.setSelected(findInSetSetting.get());
      entireSnapshotButton.setSelected(findInSetSetting.get() ? false : true);
    } else {
      currentSetButton.setEnabled(false);
      entireSnapshotButton.setSelected(true);
    }
  }

  public boolean isCurrentSetOnly() {
    return currentSetButton.isSelected();
  }

  /**
   * Parsed values are stored before the order check, so after a throw the fields still hold the
   * attempted input. An equal pair such as 7 and 7 passes.
   */
  @Override public void ok() {
    minId = StringUtils.parseLongOrNull(minIdEditor.getText());
    maxId = StringUtils.parseLongOrNull(maxIdEditor.getText());
    if (minId != null && maxId != null && minId > maxId)
      throw new FileAccessException("Minimum value cannot be greater than maximum value");
    // Skipped when no current set was offered, so the stored choice survives a forced
    // entire-snapshot search.
    if (currentSetAvailable)
      findInSetSetting.set(currentSetButton.isSelected());
    super.ok();
  }
}
