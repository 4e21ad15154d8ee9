/*
 * An editable combo box that keeps a short history of entered strings in a LocalizedString store.
 * It loads the history into the model when the component is added to a displayable parent and
 * saves it when the component is removed. On Enter, the subclass's convert checks the text, the
 * text moves to the top of the item list, and onEnter runs, which by default clicks the root
 * pane's default button. Strings that convert rejects with InvalidValueException are left out both
 * when loading and when saving.
 */
package com.alvero.ui;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.registry.LocalizedString;
import com.alvero.support.SnapshotException;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public abstract class HistoryComboBox<T> extends JComboBox<String> {
  private final @NotNull LocalizedString history;
  private @Nullable2 String defaultText;

  public static class InvalidValueException extends SnapshotException {
    public InvalidValueException(@NotNull String message) {
      super(message);
    }
  }

  @Guarded
  protected HistoryComboBox(@NotNull LocalizedString s, @Nullable2 String defaultS) {
    this.history = s;
    this.defaultText = defaultS;
    setEditable(true);
  }

  /** The history under its prefs name (the same key and defaults). */
  @Guarded
  protected HistoryComboBox(@NotNull com.alvero.prefs.ProfilerSession s, @Nullable2 String defaultS) {
    this(s.toLocalizedString(), defaultS);
  }

  public final void setDefaultText(@Nullable2 String s) {
    this.defaultText = s;
  }

  /**
   * Converts {@code s} into a value of type T. Values that cannot be converted are kept out of the history.
   *
   * @param s value to convert.
   * @throws InvalidValueException if value cannot be converted
   */
  protected abstract @Nullable2 T convert(@NotNull String s);

  @Override
  public final void updateUI() {
    // super.updateUI can replace the editor, so its text is read first and put back afterwards;
    // the Enter binding is then registered on whichever field is now in use.
    final ComboBoxEditor editor = getEditor();
    JTextComponent editorComponent = editor == null ? null : (JTextComponent) editor.getEditorComponent();
    String text = editorComponent == null ? null : editorComponent.getText();
    super.updateUI();
    if (text != null) {
      setText(text);
    }
    final JTextField editorField = getEditorField();
    editorField.registerKeyboardAction(e -> {
      if (isPopupVisible()) {
        setPopupVisible(false);
      }
      // If convert throws InvalidValueException, the action ends here, so the text is neither
      // added to the items nor passed to onEnter.
      final T v = convert(getText());
      resetItems();
      onEnter(v);
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), WHEN_FOCUSED);
  }

  @Override
  public final void addNotify() {
    super.addNotify();
    loadHistory();
    // A default text replaces whatever the loaded history put in the editor.
    if (defaultText != null) setText(defaultText);
  }

  @Override
  public final void removeNotify() {
    saveHistory();
    super.removeNotify();
  }

  public final void setVisibleColumns(int n) {
    // The width is that of n 'W' characters in the editor's font, for example the width of "WWW"
    // for n = 3, while the preferred height is kept; both minimum and preferred size are set.
    n = Preconditions2.requirePositive(n);
    final char[] text = new char[n];
    Arrays.fill(text, 'W');
    final Dimension pSize = getPreferredSize();
    final Dimension mSize = new Dimension(getFontMetrics(getEditorField().getFont()).charsWidth(text, 0, text.length), pSize.height);
    setMinimumSize(mSize);
    setPreferredSize(mSize);
  }

  @SuppressWarnings("CollectionWithoutInitialCapacity")
  private void resetItems() {
    //noinspection unchecked
    final DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>) getModel();
    // Builds a list of the current text followed by earlier items in order, skipping duplicates,
    // up to seven in all; text "b" with items a, b, c gives b, a, c.
    final ArrayList<String> values = new ArrayList<>(model.getSize() + 1);
    values.add(getText());
    int i = 0;
    while (i < model.getSize() && values.size() < 7) {
      String v = model.getElementAt(i);
      if (!values.contains(v)) values.add(v);
      ++i;
    }
    model.removeAllElements();
    values.forEach(model::addElement);
    setSelectedIndex(0);
  }

  public final @NotNull JTextField getEditorField() {
    return (JTextField) getEditor().getEditorComponent();
  }

  public final @NotNull JTextField getTextComponent() {
    return getEditorField();
  }

  public final @NotNull String getText() {
    return SwingUtils.getTrimmedText(getEditorField());
  }

  public final void setText(@Nullable2 String s) {
    getEditorField().setText(s);
  }

  protected void onEnter(@Nullable2 T value) {
    final JRootPane rootPane = getRootPane();
    if (rootPane != null) {
      final JButton button = rootPane.getDefaultButton();
      if (button != null) {
        button.doClick();
      }
    }
  }

  @SuppressWarnings("CollectionWithoutInitialCapacity")
  private void loadHistory() {
    //noinspection unchecked
    final DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>) getModel();
    // convert serves only as a check here; its result is discarded.
    model.removeAllElements();
    for (String key: history.getValues()) {
      try {
        convert(key);
        model.addElement(key);
      } catch (InvalidValueException ignored) {
        //Skip
      }
    }
  }

  protected void saveHistory() {
    // resetItems first puts the current text at the top and caps the list at seven before it is
    // stored.
    resetItems();
    //noinspection unchecked
    final DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>) getModel();
    final ArrayList<String> values = new ArrayList<>(model.getSize());
    for (int i = 0; i < model.getSize(); ++i) {
      String v = model.getElementAt(i);
      try {
        convert(v);
        values.add(v);
      } catch (InvalidValueException ignored) {
        //Skip
      }
    }
    history.setValues(values);
  }
}
