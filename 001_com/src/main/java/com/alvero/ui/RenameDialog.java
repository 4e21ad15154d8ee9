/*
 * Dialog that edits the name and text of an XmlQuery entry. The trimmed name must be non-empty and
 * absent from the given set. apply checks this, writes both trimmed values back to the entry and
 * closes with OK. A failed check throws SnapshotException before anything is written. The Validate
 * action also parses the text through a throwaway XmlQuery and reports either success or the first
 * problem.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.filter.XmlQuery;
import com.alvero.support.Dialogs;
import com.alvero.support.SnapshotException;
import com.alvero.ag.log.Logger2;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.scroll.TitledScrollPane;
import com.alvero.ui.text.TextAreaBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashSet;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public final class RenameDialog extends BaseDialog {

  private final XmlQuery entry;
  /**
   * The set is kept by reference and checked as given, so if it holds the entry's current name,
   * leaving that name unchanged fails as not unique.
   */
  @NotNull private final HashSet<String> existingNames;
  private final JTextField nameField;
  private final JTextComponent textArea;

  public RenameDialog(
    @NotNull XmlQuery entry,
    @NotNull HashSet<String> otherNames
  ) {
    this.entry = entry;
    existingNames = otherNames;
    JPanel body = new JPanel(new GridBagLayout());
    nameField = SwingUtils2.createTextField();
    body.add(SwingUtils.createLabelFor("Name:{N}", nameField),
      new GridConstraints(0, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 10))
    );
    Dimension size = nameField.getPreferredSize();
    // Only the width is fixed, at 250; the height stays the field's own preferred height.
    size.width = 250;
    nameField.setPreferredSize(size);
    body.add(nameField,
      new GridConstraints(1, 0, 1, 1, 1, 0, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 0, 3, 10))
    );
    installEnterKey(nameField);
    textArea = new TextAreaBuilder().build();
    body.add(SwingUtils.createLabelFor("Text:{T}", textArea),
      new GridConstraints(0, 2, 4, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 0))
    );
    TitledScrollPane scrollPane = new TitledScrollPane(textArea);
    size = new Dimension(400, 300);
    scrollPane.setPreferredSize(size);
    body.add(scrollPane,
      new GridConstraints(0, 3, 4, 1, 1, 1, Anchor.WEST, Fill.BOTH, new Insets(0, 0, 0, 0))
    );
    // attach the body
    add(body, BorderLayout.CENTER);
    // The fields are filled from the entry after layout; nothing is written back until apply.
    nameField.setText(this.entry.getName());
    textArea.setText(this.entry.getText());
    addActions(new AppAction[] {new ValidateAction()});
    finishLayout();
  }

  /**
   * Returns null when the trimmed name is acceptable; otherwise returns the message that apply and
   * the Validate action throw.
   */
  private String validateName() {
    String name = SwingUtils.getTrimmedText(nameField);
    if (name.isEmpty()) {
      return "Set name cannot be empty";
    } else if (existingNames.contains(name)) {
      return "Name should be unique";
    }
    return null;
  }

  @Override
  public void apply() {
    String error = validateName();
    if (error != null) {
      throw new SnapshotException(error);
    }
    entry.setName(SwingUtils.getTrimmedText(nameField));
    entry.setText(SwingUtils.getTrimmedText(textArea));
    super.apply();
    close(ActionResources.Result.OK);
  }

  private final class ValidateAction extends AppAction {

    public ValidateAction() {
      setName("Validate{V}");
      setFocusable(false);
    }

    private String validateEntry() {
      String nameError = validateName();
      if (nameError != null) return nameError;
      String body = SwingUtils.getTrimmedText(textArea);
      try {
        // A throwaway query with an empty name parses the text, so validating never touches the
        // edited entry.
        new XmlQuery("", body, true).parse();
      } catch (Exception parseException) {
        String message = parseException.getMessage();
        // A parse message is shown as is; without one, the exception is logged and its string form
        // is shown along with a pointer to the log.
        if (message != null) return message;
        Logger2.error(parseException);
        return parseException + "\nSee log for more detail";
      }
      return null;
    }

    @Override public void perform(@NotNull ActionContext ctx) {
      String result = validateEntry();
      if (result == null) {
        Dialogs.showInformationMessage("Set is valid");
      } else {
        throw new SnapshotException(result);
      }
    }

  }
}
