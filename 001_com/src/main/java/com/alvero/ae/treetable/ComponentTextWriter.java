/*
 * Dumps the labelled text of a summary panel as plain lines. Each component under the panel that
 * has a caption in SwingUtils2.textRegistry and is a JLabel or TruncatedTextPanel gives one line
 * of the form "caption text". When the component sits inside a FormPanel with a title, that title
 * prefixes the caption. IOExceptions from the writer are wrapped in WrappingException.
 */
package com.alvero.ae.treetable;

import com.alvero.ProfilerConfig;
import com.alvero.ae.summary.SummaryPanel;
import com.alvero.ui.FormPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TruncatedTextPanel;
import com.alvero.support.WrappingException;

import java.io.IOException;
import java.io.Writer;

import javax.swing.JLabel;

public final class ComponentTextWriter
{
  private final SummaryPanel session;

  public ComponentTextWriter(SummaryPanel session)
  {
    this.session = session;
  }

  public void write(Writer writer)
  {
    SwingUtils2.forEachComponent(this.session, component -> {
        String message = SwingUtils2.textRegistry.peek(component);
        // Components with no registered caption are skipped before any form lookup.
        if (message == null) return;

        FormPanel form = SwingUtils.getAncestorOfClass(FormPanel.class, component);
        if (form != null)
        {
          String formTitle = form.getTitle();
          // For example, a form titled "Memory" and the caption "Heap size" give "Memory: Heap
          // size".
          if (formTitle != null)
            message = formTitle + ": " + message;
        }
        String text;
        if (component instanceof JLabel)
          text = ((JLabel)component).getText();
        else if (component instanceof TruncatedTextPanel)
          text = ((TruncatedTextPanel)component).getText();
        else {
          // Other component types produce no line, even when a caption is registered for them.
          return;
        }
        try {
          writer.write(message);
          writer.write(" ");
          writer.write(text);
          writer.write(ProfilerConfig.lineSeparator); } catch (IOException e) {
          throw new WrappingException(e);
        }
    });
  }
}
