/*
 * Builds a string-search dialog with a pattern combo box that keeps a history, a case option, a
 * scope, and the kinds of instance to search: String objects, char arrays, and byte arrays decoded
 * with a chosen charset. Every control is set up from the shared AppSettings in the constructor.
 * ok() only checks that the trimmed pattern is non-empty and passes PatternUtils validation.
 * Nothing is written back until the caller invokes saveSettings(), which stores every choice and
 * rebuilds the pattern history.
 */
package com.alvero.ak.search;

import com.alvero.snapshotsettings.AppSettings;
import com.alvero.ak.arrayview.CharReader;
import com.alvero.ui.ItemComboBox;
import com.alvero.ui.DialogPanel;
import com.alvero.ui.PatternFilterPanel;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.GridBuilder;
import com.alvero.util2.FileAccessException;
import com.alvero.util2.PatternUtils;
import com.alvero.util2.Checks;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.NotNull;

public final class FindStringPanel extends DialogPanel {
  @NotNull
  private final AppSettings settings;

  private final ItemComboBox<String> patternEditor;
  private final JCheckBox caseSensitiveBox;
  private final JRadioButton entireSnapshotButton;
  private final JRadioButton currentSetButton;
  private final JCheckBox javaStringBox;
  private final JCheckBox charArrayBox;
  private final JCheckBox byteArrayBox;
  private final ItemComboBox<String> encodingEditor;

  public FindStringPanel(final boolean currentSetAvailable, @NotNull final AppSettings settings) {
    this.settings = settings;

    // Starts with an empty model; the real history is installed near the end of the constructor
    // once the layout is built.
    patternEditor = SwingUtils.createListModel(new String[0]);
    caseSensitiveBox = ComponentUtils.createCheckBox("Case sensitive{s}");
    entireSnapshotButton = ComponentUtils.createRadioButton("Find in entire snapshot{e}");
    currentSetButton = ComponentUtils.createRadioButton("Find in current set only{c}");
    javaStringBox = ComponentUtils.createCheckBox("Search in java.lang.String instances{t}");
    charArrayBox = ComponentUtils.createCheckBox("Search in char[] instances{h}");
    byteArrayBox = ComponentUtils.createCheckBox("Search in byte[] instances using encoding {b}");
    encodingEditor = CharReader.getCharsetChoices();

    final ButtonGroup group = new ButtonGroup();
    group.add(currentSetButton);
    group.add(entireSnapshotButton);

    setFocusComponent((JComponent) patternEditor.getEditor().getEditorComponent());

    final GridBuilder mainGrid = new GridBuilder(2);
    // Four columns hold the label, the syntax help link, the closing "):" and the editor itself on
    // one row.
    final GridBuilder patternGrid = new GridBuilder(4);
    patternGrid.add(ComponentUtils.createLabelFor("Pattern ({P}", patternEditor.getEditor().getEditorComponent())).setPadding(3);
    // The help text describes the pattern syntax the user types: "*" wildcards by default, or full
    // regex after a leading "=" sign.
    patternGrid.add(PatternFilterPanel.buildSyntaxHelp("Simple syntax:\n\n" +
        "  Use \"*\" as a wildcard; all other characters are matched as is.\n\n" +
        "Full regex syntax:\n\n" +
        "  To use the full regex syntax, prepend the pattern with \"=\" sign\n" +
        "  (the sign itself will not be included to the pattern)."))
        .setPadding(3);
    patternGrid.add(ComponentUtils.createLabel("):")).setPadding(3).setSpacing(10);
    patternGrid.addWide(patternEditor).setPadding(3);
    mainGrid.addWideRow(patternGrid.build());
    patternEditor.setEditable(true);
    final Dimension preferredSize = patternEditor.getPreferredSize();
    patternEditor.setMinimumSize(new Dimension(250, preferredSize.height));
    patternEditor.setPreferredSize(new Dimension(250, preferredSize.height));
    patternEditor.setMaximumSize(new Dimension(350, preferredSize.height));

    mainGrid.addWideRow(caseSensitiveBox);
    mainGrid.addWideRow(entireSnapshotButton).setIndent(10);
    mainGrid.addWideRow(currentSetButton);


    mainGrid.addWideRow(javaStringBox).setIndent(10);
    mainGrid.addWideRow(charArrayBox);
    // The byte-array checkbox and the charset combo share one row, with the combo stretched
    // horizontally to fill its cell.
    mainGrid.add(byteArrayBox);
    mainGrid.add(encodingEditor).fill = GridBagConstraints.HORIZONTAL;
    add(mainGrid.build(), "Center");

    getOkAction().setText("Find");

    patternEditor.setModel(SwingUtils.createComboBoxModel(settings.patternHistory.getValues()));
    // Restores the last used pattern as the editor's current item on top of the history list.
    patternEditor.setSelectedItem(settings.lastPattern.getValue());
    caseSensitiveBox.setSelected(settings.caseSensitive.get());

    // Without a current set the scope is forced to the entire snapshot and the current-set button
    // disabled.
    if (currentSetAvailable) {
      currentSetButton.setSelected(settings.findInCurrentSet.get());
      entireSnapshotButton.setSelected(settings.findInCurrentSet.get() ? false : true);
    } else {
      currentSetButton.setEnabled(false);
      entireSnapshotButton.setSelected(true);
    }
    javaStringBox.setSelected(settings.searchInStrings.get());
    charArrayBox.setSelected(settings.searchInCharArrays.get());
    byteArrayBox.setSelected(settings.searchInByteArrays.get());
    encodingEditor.setSelectedItem(settings.byteArrayEncoding.getValue());
  }

  public boolean isCurrentSetOnly() {
    return currentSetButton.isSelected();
  }

  /**
   * Separate from ok(): it writes every control's state to AppSettings, including findInCurrentSet
   * taken from the button as it stands.
   */
  public void saveSettings() {
    final String pattern = (String) patternEditor.getSelectedItem();
    // lastPattern keeps the text as selected, while the history below stores trimmed copies.
    settings.lastPattern.setValue(pattern);
    final List<String> patterns = new ArrayList<>();
    if (pattern == null)
      Checks.fail();
    // The current pattern goes first, then the existing items in list order, skipping duplicates
    // after trimming; for example, current " foo " with items [bar, foo, baz] yields [foo, bar,
    // baz].
    patterns.add(pattern.trim());
    // Pattern history keeps at most 20 distinct entries
    for (int i = 0; i < patternEditor.getItemCount(); i++) {
      final String item = patternEditor.getItemAt(i).trim();
      if (!patterns.contains(item))
        patterns.add(item);
      // Checked after each add, so the list stops at exactly 20 entries counting the current
      // pattern.
      if (patterns.size() == 20)
        break;
    }
    settings.patternHistory.setValueCollection(patterns);
    settings.caseSensitive.set(caseSensitiveBox.isSelected());
    settings.findInCurrentSet.set(currentSetButton.isSelected());
    settings.searchInStrings.set(javaStringBox.isSelected());
    settings.searchInCharArrays.set(charArrayBox.isSelected());
    settings.searchInByteArrays.set(byteArrayBox.isSelected());
    settings.byteArrayEncoding.setValue((String) encodingEditor.getSelectedItem());
  }

  /**
   * Validation only: the trimmed pattern must be non-empty and pass validatePattern with the
   * current case flag; no settings are saved here.
   */
  @Override public void ok() {
    final String selectedPattern = (String) patternEditor.getSelectedItem();
    if (selectedPattern == null) {
      Checks.fail();
    }
    final String pattern = selectedPattern.trim();
    if (pattern.isEmpty()) {
      throw new FileAccessException("Please specify pattern");
    }

    try {
      PatternUtils.validatePattern(pattern, caseSensitiveBox.isSelected(), false);
    } catch (PatternSyntaxException e1) {
      throw new FileAccessException("Incorrect syntax of regular expression");
    }

    super.ok();
  }
}
