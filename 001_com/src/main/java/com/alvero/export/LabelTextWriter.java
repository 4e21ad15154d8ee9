package com.alvero.export;

import com.alvero.AgentSettings;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.ExpandableTextPanel;
import com.alvero.ui.FormPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ak.summary.SummaryPanel;
import com.alvero.errors.WrappedException;

import java.io.IOException;
import java.io.Writer;

import javax.swing.JLabel;

/**
 * Writes one "prefix text" line for each component in the panel that has a key in stringSink.
 */
public final class LabelTextWriter {

  private final SummaryPanel root;

  public LabelTextWriter(SummaryPanel root) {
    this.root = root;
  }

  public void writeLabels(Writer w) {
    SwingUtils.forEachJComponent(root, c -> {
      String prefix = SwingUtils.stringSink.getKey(c);
      if (prefix == null) {
        // We can't insert a null string into a writer.
        return;
      }

      // If the component is somewhere inside a "form" - use that name as part of the prefix.
      FormPanel formPanel = ComponentUtils.findAncestor(FormPanel.class, c);
      if (formPanel != null) {
        String formName = formPanel.getTitle();
        if (formName != null) {
          // For example, key "Heap" inside a form titled "Memory" becomes "Memory: Heap".
          prefix = formName + ": " + prefix;
        }
      }

      // Extract the label of the component:
      String text;
      if (c instanceof JLabel) {
        text = ((JLabel) c).getText();
      } else if (c instanceof ExpandableTextPanel) {
        text = ((ExpandableTextPanel) c).getText();
      } else {
        // If we don't know the component then we don't have the text.
        return;
      }

      // The lambda cannot throw the checked IOException, so it is wrapped in an unchecked
      // exception, which ends the traversal.
      try {
        w.write(prefix);
        w.write(" ");
        w.write(text);
        w.write(AgentSettings.lineSeparator);
      } catch (IOException e) {
        throw new WrappedException(e);
      }
    });
  }
}
