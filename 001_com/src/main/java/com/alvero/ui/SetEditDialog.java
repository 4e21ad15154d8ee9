/*
 * Dialog panel that edits one set's name and text directly on the given SetDefinition. Both fields
 * are filled from the set when the dialog is built. apply checks that the name is not empty and
 * not in existingNames, then writes both fields back. A Validate action runs the same name check
 * and also parses the text in a separate SetDefinition. It reports the result without closing the
 * dialog.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.core.model.sets.SetDefinition;
import com.alvero.ui.menu.AbstractMenuItem;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.scroll.ScrollWrapper;
import com.alvero.ui.text.TextAreaFactory;
import com.alvero.util.Dialogs;
import com.alvero.util.IdeConnectionException;
import com.alvero.util2.log.Log;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashSet;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public final class SetEditDialog extends ActionDialogPanel {
  private final SetDefinition set;
  /**
   * Names of the other sets; SetManagerPanel leaves out the set being edited, so keeping its own
   * name is not a duplicate.
   */
  @NotNull private final HashSet<String> existingNames;
  private final JTextField nameField;
  private final JTextComponent textArea;

  public SetEditDialog(@NotNull SetDefinition set, @NotNull HashSet<String> existingNames) {
    this.set = set;
    this.existingNames = existingNames;

    JPanel innerPanel = new JPanel(new GridBagLayout());

    nameField = ComponentUtils.createTextField();
    innerPanel.add(SwingUtils.labelFor("Name:{N}", nameField), new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 10)));
    Dimension size = nameField.getPreferredSize();
    // Only the width is fixed at 250; the field keeps its own preferred height.
    size.width = 250;
    nameField.setPreferredSize(size);
    innerPanel.add(nameField, new GridConstraints(1, 0, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 0, 3, 10)));
    setInitialFocus(nameField);

    textArea = new TextAreaFactory().createTextArea();
    innerPanel.add(SwingUtils.labelFor("Text:{T}", textArea), new GridConstraints(0, 2, 4, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));
    ScrollWrapper scrollPane = new ScrollWrapper(textArea);
    scrollPane.setPreferredSize(new Dimension(400, 300));
    innerPanel.add(scrollPane, new GridConstraints(0, 3, 4, 1, 1.0, 1.0, Anchor.WEST, Fill.BOTH, new Insets(0, 0, 0, 0)));

    add(innerPanel, BorderLayout.CENTER);

    nameField.setText(this.set.getName());
    textArea.setText(this.set.getText());

    addActions(new AbstractMenuItem[]{new ValidateAction()});
    finishInit();
  }

  @Nullable
  private String getNameError() {
    String newName = SwingUtils.getText(nameField);
    if (newName.isEmpty())
      return "Set name cannot be empty";
    if (existingNames.contains(newName))
      return "Name should be unique";
    return null;
  }

  @Override
  public void apply() {
    String error = getNameError();
    // Throwing here stops apply before setName runs, so a rejected name leaves the set unchanged.
    if (error != null)
      throw new IdeConnectionException(error);
    set.setName(SwingUtils.getText(nameField));
    set.setText(SwingUtils.getText(textArea));
    super.apply();
    setIcon(MenuIcons.ProfilingIcons.SETS);
  }

  private final class ValidateAction extends AbstractMenuItem {
    public ValidateAction() {
      setLabel("Validate{V}");
      setClosesDialog(false);
    }

    @Nullable
    private String validate() {
      String error = getNameError();
      if (error != null)
        return error;
      String text = SwingUtils.getText(textArea);
      try {
        // Parsing runs on a new set with an empty name, so validating never touches the set being
        // edited.
        SetDefinition s = new SetDefinition("", text, true);
        s.parse();
        return null;
      } catch (Exception e) {
        final String message = e.getMessage();
        if (message != null)
          return message;
        // Only exceptions without a message are logged; the dialog then shows their toString and
        // points to the log.
        Log.error(e);
        return e + "\nSee log for more detail";
      }
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
      String error = validate();
      if (error == null)
        Dialogs.showInfo("Set is valid");
      else throw new IdeConnectionException(error);
    }
  }
}
