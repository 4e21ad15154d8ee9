package com.alvero.ae.find;

import com.alvero.ui.GridBuilder;
import com.alvero.ui.PopupContent;
import com.alvero.ui.RegexFilterField;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TypedComboBox;
import com.alvero.ae.inspect.ArrayTextDecoder;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.settings.ProfilerContext;
import com.alvero.support.RegexFactory;
import com.alvero.support.SnapshotException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.regex.PatternSyntaxException;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

/**
 * Popup for a text search pattern. Initial state is read from ProfilerContext, and saveSettings()
 * writes it back.
 */
public final class StringPatternDialog extends PopupContent {
  @NotNull
  private final ProfilerContext state;

  private final TypedComboBox<String> patternBox;
  private final JCheckBox caseSensitiveBox;

  private final JRadioButton allSnapshotButton;
  private final JRadioButton currentSetButton;

  private final JCheckBox stringsBox;
  private final JCheckBox charArrayBox;
  private final JCheckBox byteArrayBox;
  private final TypedComboBox<String> encodingBox;

  public StringPatternDialog(boolean hasSetContext, @NotNull ProfilerContext state) {
    this.state = state;

    // Placeholder empty model; the constructor replaces it with the saved pattern history further
    // down.
    patternBox = SwingUtils2.createListModel(new String[0]);
    caseSensitiveBox = SwingUtils.createCheckBox("Case sensitive{s}");
    allSnapshotButton = SwingUtils.createRadioButton("Find in entire snapshot{e}");
    currentSetButton = SwingUtils.createRadioButton("Find in current set only{c}");
    stringsBox = SwingUtils.createCheckBox("Search in java.lang.String instances{t}");
    charArrayBox = SwingUtils.createCheckBox("Search in char[] instances{h}");
    byteArrayBox = SwingUtils.createCheckBox("Search in byte[] instances using encoding {b}");
    encodingBox = ArrayTextDecoder.getCharsets();

    // The group keeps the two scope buttons mutually exclusive, so selecting one clears the other.
    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(currentSetButton);
    buttonGroup.add(allSnapshotButton);

    // Focus goes to the combo's editor, so the user can type a pattern as soon as the popup opens.
    setFocusComponent((JComponent)patternBox.getEditor().getEditorComponent());

    GridBuilder layout = new GridBuilder(2);

    GridBuilder syntaxPanel = new GridBuilder(4);
    // The label text is split over three cells ("Pattern (", the syntax help, "):"). Only the
    // first one carries the mnemonic, and it is bound to the editor.
    syntaxPanel.addComponent(SwingUtils.createLabelFor("Pattern ({P}", patternBox.getEditor().getEditorComponent())).insetBottom(3);
    syntaxPanel.addComponent(RegexFilterField.createSyntaxHelp(
      "Simple syntax:\n\n" +
      "  Use \"*\" as a wildcard; all other characters are matched as is.\n\n" +
      "Full regex syntax:\n\n" +
      "  To use the full regex syntax, prepend the pattern with \"=\" sign\n" +
      "  (the sign itself will not be included to the pattern)."
    )).insetBottom(3);
    syntaxPanel.addComponent(SwingUtils.createLabel("):")).insetBottom(3).insetRight(10);
    syntaxPanel.addStretched(patternBox).insetBottom(3);

    layout.addStretchedRow(syntaxPanel.createPanel());
    patternBox.setEditable(true);
    // The size is read after setEditable(true), so the height is that of the editable combo. The
    // width is allowed to range from 250 to 350 at that height.
    final Dimension pps = patternBox.getPreferredSize();
    patternBox.setMinimumSize(new Dimension(250, pps.height));
    patternBox.setPreferredSize(new Dimension(250, pps.height));
    patternBox.setMaximumSize(new Dimension(350, pps.height));

    layout.addStretchedRow(caseSensitiveBox);
    layout.addStretchedRow(allSnapshotButton).insetTop(10);
    layout.addStretchedRow(currentSetButton);
    layout.addStretchedRow(stringsBox).insetTop(10);
    layout.addStretchedRow(charArrayBox);
    // The byte[] check box and the encoding combo share one row, and the combo fills the rest of
    // that row horizontally.
    layout.addComponent(byteArrayBox);
    layout.addComponent(encodingBox).fill = GridBagConstraints.HORIZONTAL;

    add(layout.createPanel(), BorderLayout.CENTER);
    getOkAction().setText("Find");

    // The history must be loaded as the model before the saved pattern is selected in it.
    patternBox.setModel(SwingUtils2.createComboModel(state.findAvailablePatterns.getValues()));
    patternBox.setSelectedItem(state.findPattern.getValue());
    caseSensitiveBox.setSelected(state.findCaseSensitive.getValue());

    // findInSet is read only when a set exists. Otherwise, set-only is disabled and the entire
    // snapshot is forced.
    if (hasSetContext) {
      // Both buttons are set from the same stored value, so exactly one of them ends up selected.
      currentSetButton.setSelected(state.findInSet.getValue());
      allSnapshotButton.setSelected(!state.findInSet.getValue());
    } else {
      currentSetButton.setEnabled(false);
      // Without a set, saveSettings stores findInSet as false, because the set-only button can
      // never be selected here.
      allSnapshotButton.setSelected(true);
    }

    stringsBox.setSelected(state.findInStrings.getValue());
    charArrayBox.setSelected(state.findInCharArrays.getValue());
    byteArrayBox.setSelected(state.findInByteArrays.getValue());
    encodingBox.setSelectedItem(state.findByteArrayEncoding.getValue());
  }

  public boolean isCurrentSetOnly() {
    return currentSetButton.isSelected();
  }

  /**
   * Same answer as isCurrentSetOnly.
   */
  public boolean isUseSelection() {
    return isCurrentSetOnly();
  }

  /**
   * Closing the popup saves the settings, whether or not the search was accepted.
   */
  public void release() {
    saveSettings();
  }

  public void storeSettings() {
    saveSettings();
  }

  /**
   * Writes the dialog state to the context. The selected pattern must not be null.
   */
  public void saveSettings() {
    // The cast assumes the combo holds only Strings.
    final String pattern = Preconditions2.requireNonNull((String) patternBox.getSelectedItem());
    // The current pattern is stored as typed, while history entries are trimmed.
    state.findPattern.setValue(pattern);

    // History order: the current pattern first, then earlier entries, all trimmed, deduplicated
    // and capped at 20. Example: pattern " foo" with items ["bar", "foo", "baz"] gives ["foo",
    // "bar", "baz"].
    final ArrayList<String> values = new ArrayList<String>();
    // The current pattern always goes first, even if it duplicates a later history entry.
    values.add(pattern.trim());
    for (int i = 0; i < patternBox.getItemCount(); ++i) {
      final String item = patternBox.getItemAt(i).trim();
      // A linear scan is enough here, since the list never grows past 20 entries.
      if (!values.contains(item)) {
        values.add(item);
      }
      // Checked after the add, so the list stops at exactly 20 entries.
      if (values.size() == 20) break;
    }
    state.findAvailablePatterns.setValues(values);

    state.findCaseSensitive.setValue(caseSensitiveBox.isSelected());
    state.findInSet.setValue(currentSetButton.isSelected());

    state.findInStrings.setValue(stringsBox.isSelected());
    state.findInCharArrays.setValue(charArrayBox.isSelected());
    state.findInByteArrays.setValue(byteArrayBox.isSelected());
    state.findByteArrayEncoding.setValue((String) encodingBox.getSelectedItem());
  }

  @Override
  public void accept2() {
    // Trimmed before validation, so a whitespace-only pattern counts as empty.
    final String pattern = Preconditions2.requireNonNull((String) patternBox.getSelectedItem()).trim();

    // SnapshotException carries the message shown to the user. Throwing it here stops accept2
    // before super.accept2 runs.
    if (pattern.isEmpty())
      throw new SnapshotException("Please specify pattern");

    // Compiled only to validate, with the current case flag, so a syntax error becomes a user
    // message before accept. The result is discarded.
    try {
      RegexFactory.compileGlob(pattern, caseSensitiveBox.isSelected(), false);
    } catch (PatternSyntaxException e) {
      throw new SnapshotException("Incorrect syntax of regular expression");
    }

    // Reached only with a non-empty pattern that compiles.
    super.accept2();
  }
}
