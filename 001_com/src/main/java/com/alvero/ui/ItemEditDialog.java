/*
 * Dialog that edits the name and text of an XmlQuery item, with a name field and label on the left
 * and a syntax-highlighted editor beside them. The Validate button checks the name, then parses
 * the text into a throwaway XmlQuery and reports the first problem. ok() checks only the name,
 * then writes both trimmed values into the item.
 */
package com.alvero.ui;

import com.alvero.query.xml.XmlQuery;
import com.alvero.ak.action.MenuAction;
import com.alvero.ak.highlight.SyntaxHighlighter;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.scroll.PanelWrapper;
import com.alvero.util2.Dialogs;
import com.alvero.util2.FileAccessException;
import com.alvero.util2.log.Log;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashSet;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;

public final class ItemEditDialog extends OtherDialogPanel {
  private final JTextField nameField;
  private final JTextComponent textEditor;
  private final XmlQuery item;
  /**
   * validateName rejects any name found here, so an item keeping its current name passes only if
   * the caller left that name out.
   */
  @NotNull private final HashSet<String> existingNames;

  public ItemEditDialog(@NotNull XmlQuery item, @NotNull HashSet<String> existingNames) {
    this.item = item;
    this.existingNames = existingNames;
    JPanel holder = new JPanel(new GridBagLayout());

    nameField = SwingUtils.createDefaultTextField();
    {
      JLabel nameLabel = ComponentUtils.createLabelFor("Name:{N}", nameField);
      holder.add(nameLabel, new GridConstraints(0, 0, 1, 1, 0, 0, Position.WEST, Fill.NONE, new Insets(0, 0, 3, 10)));

      Dimension size = nameField.getPreferredSize();
      // Only the width is fixed to 250; the height stays the field's own preferred height.
      size.width = 250;
      nameField.setPreferredSize(size);

      holder.add(nameField, new GridConstraints(1, 0, 1, 1, 1, 0, Position.WEST, Fill.HORIZONTAL, new Insets(0, 0, 3, 10)));
    }
    setFocusComponent(nameField);

    {
      textEditor = new SyntaxHighlighter().getTextComponent();
      JLabel label = ComponentUtils.createLabelFor("Text:{T}", textEditor);
      holder.add(label, new GridConstraints(0, 2, 4, 1, 0, 0, Position.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));

      PanelWrapper wrapper = new PanelWrapper(textEditor);
      wrapper.setPreferredSize(new Dimension(400, 300));
      holder.add(wrapper, new GridConstraints(0, 3, 4, 1, 1, 1, Position.WEST, Fill.BOTH, new Insets(0, 0, 0, 0)));
    }
    add(holder, BorderLayout.CENTER);

    nameField.setText(this.item.getName());
    textEditor.setText(this.item.getText());

    setExtraButtons(new MenuAction[] {
      new ValidateAction()
    });
    setDefaultButtons();
  }

  private final class ValidateAction extends MenuAction {
    public ValidateAction() {
      setText("Validate{V}");
      setFocusable(false);
    }

    /**
     * Returns null when both checks pass, otherwise one message; a name error is returned first
     * and skips the parse.
     */
    private String validateContent() {
      String itemName = validateName();
      if (itemName != null) return itemName;

      final String content = ComponentUtils.getTrimmedText(textEditor);
      try {
        // The result is discarded; only an exception matters, and the item itself is not changed.
        new XmlQuery("", content, true).parse();
        return null;
      }
      catch (Exception e) {
        String message = e.getMessage();
        // An exception with no message is logged and its toString is shown instead, with a pointer
        // to the log.
        if (message != null) return message;
        Log.error(e);
        return e + "\nSee log for more detail";
      }
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
      String message = validateContent();
      if (message == null) {
        Dialogs.showProductInfo("Set is valid");
      }
      else {
        // An invalid result is reported by throwing FileAccessException with the message rather
        // than returning it.
        throw new FileAccessException(message);
      }
    }
  }

  private String validateName() {
    final String name = ComponentUtils.getTrimmedText(nameField);
    if (name.isEmpty()) return "Set name cannot be empty";
    if (existingNames.contains(name)) return "Name should be unique";
    return null;
  }

  @Override
  public void ok() {
    // Only the name is checked here, so text that fails to parse is still saved.
    String s = validateName();
    if (s != null) throw new FileAccessException(s);

    item.setName(ComponentUtils.getTrimmedText(nameField));
    item.setText(ComponentUtils.getTrimmedText(textEditor));

    super.ok();
    setHelpAction(ActionKind.JavaTopics.LANGUAGE);
  }
}
