package com.alvero.ae.find;

import com.alvero.ui.GridBuilder;
import com.alvero.ui.PopupContent;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TextField;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.registry.BooleanPreference;
import com.alvero.registry.LocalizedString;
import com.alvero.registry.PreferenceStore;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

/**
 * Popup for an optional persistent ID range. After accept2(), fromId and toId hold the parsed
 * bounds, or null where tryParseLong gave no value.
 */
public final class PersistentIdDialog extends PopupContent {
  @NotNull
  private final TextField minField;
  @NotNull
  private final TextField maxField;

  @NotNull
  private final JRadioButton allSnapshotButton;
  @NotNull
  private final JRadioButton currentSetButton;

  @NotNull
  private static final String settingsKey = "find-object-by-persistent-id";
  @NotNull
  private final BooleanPreference findInSetSetting;
  private final boolean hasSetContext;

  /**
   * Set only by accept2 and null before it runs.
   */
  public @Nullable2
  Long fromId;
  public @Nullable2
  Long toId;

  public PersistentIdDialog(boolean hasSetContext, @NotNull PreferenceStore prefs) {
    // When nothing is stored, searching only the current set is the default.
    this.findInSetSetting = new BooleanPreference(prefs, settingsKey + ".find-in-set", true);

    this.hasSetContext = hasSetContext;

    // Each field is backed by its own preference key under settingsKey.
    minField = new TextField(new LocalizedString(prefs, settingsKey + ".min"), null);
    maxField = new TextField(new LocalizedString(prefs, settingsKey + ".max"), null);

    allSnapshotButton = SwingUtils.createRadioButton("Find in entire snapshot{e}");
    currentSetButton = SwingUtils.createRadioButton("Find in current set only{c}");

    // With both buttons in one group, at most one scope is selected.
    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(currentSetButton);
    buttonGroup.add(allSnapshotButton);

    // Focus always starts on the minimum field.
    setFocusComponent((JComponent)minField.getEditor().getEditorComponent());

    GridBuilder layout = new GridBuilder(2);

    layout.addComponent(SwingUtils.createLabelFor("Min. ID (optional):", minField.getEditor().getEditorComponent())).insetBottom(3).insetRight(10);
    layout.addStretched(minField).insetBottom(3);
    minField.setEditable(true);
    // Width is 250, growing to at most 350; the height stays the field's own preferred height.
    final Dimension pps = minField.getPreferredSize();
    minField.setMinimumSize(new Dimension(250, pps.height));
    minField.setPreferredSize(new Dimension(250, pps.height));
    minField.setMaximumSize(new Dimension(350, pps.height));

    layout.addComponent(SwingUtils.createLabelFor("Max. ID (optional):", maxField.getEditor().getEditorComponent())).insetBottom(3);
    layout.addStretched(maxField).insetBottom(3);
    maxField.setEditable(true);
    final Dimension pps1 = maxField.getPreferredSize();
    maxField.setMinimumSize(new Dimension(250, pps1.height));
    maxField.setPreferredSize(new Dimension(250, pps1.height));
    maxField.setMaximumSize(new Dimension(350, pps1.height));

    layout.addStretchedRow(allSnapshotButton).insetTop(10);
    layout.addStretchedRow(currentSetButton);

    add(layout.createPanel(), BorderLayout.CENTER);
    getOkAction().setText("Find");

    // The stored choice is used only when a set exists. Otherwise, set-only is disabled and the
    // entire snapshot is forced.
    if (hasSetContext) {
      currentSetButton.setSelected(findInSetSetting.getValue());
      allSnapshotButton.setSelected(!findInSetSetting.getValue());
    } else {
      currentSetButton.setEnabled(false);
      allSnapshotButton.setSelected(true);
    }
  }

  public boolean isCurrentSetOnly() {
    // Without a set the set-only button is disabled and the other button is selected, so this
    // gives false.
    return currentSetButton.isSelected();
  }

  public boolean isUseSelection() {
    return isCurrentSetOnly();
  }

  @Override
  public void accept2() {

    // Both bounds are optional, so text that does not parse gives null rather than an error.
    this.fromId = Strings.tryParseLong(minField.getText());
    this.toId = Strings.tryParseLong(maxField.getText());
    // Equal bounds pass, which selects a single ID.
    if (fromId != null && toId != null && fromId > toId)
      throw new SnapshotException("Minimum value cannot be greater than maximum value");

    // Stored only when the choice was available, so a forced "entire snapshot" keeps the saved
    // preference.
    if (hasSetContext)
      findInSetSetting.setValue(currentSetButton.isSelected());

    // Reached only when the bounds are in order; a throw above leaves fromId and toId set but the
    // scope unsaved.
    super.accept2();
  }
}
