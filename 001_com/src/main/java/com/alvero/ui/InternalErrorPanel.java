package com.alvero.ui;

import com.alvero.annotations.NotNull;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Body of the internal error dialog: a short note and the error's stack trace, which the user can
 * select and copy to report it.
 */
public final class InternalErrorPanel extends OkOnlyDialog {
  public InternalErrorPanel(@NotNull Throwable error) {
    StringWriter trace = new StringWriter();
    // The full trace, causes included, is captured as text so the user can copy it.
    error.printStackTrace(new PrintWriter(trace));

    // Zero rows and columns, so the scroll pane's preferred size below sets the size instead.
    JTextArea area = SwingUtils2.newSizedTextArea(0, 0);
    area.setText(trace.toString());
    area.setEditable(false);
    // Shows the top of the trace, where the exception and its message are, rather than the end.
    area.setCaretPosition(0);

    JScrollPane scrollPane = new JScrollPane(area);
    scrollPane.setPreferredSize(new Dimension(DpiScale.scaleToCellWidth(60.0), DpiScale.scaleToCellWidth(25.0)));

    add(new JLabel("An internal error has occurred. Details:"), BorderLayout.NORTH);
    add(scrollPane, BorderLayout.CENTER);
    setFocusComponent(area);
  }

  /** The dialog that DialogFactory makes holds this panel with no popup host to close it: a result (OK) closes it. */
  @Override
  public void setResult(int result) {
    super.setResult(result);
    Window dialog = SwingUtilities.getWindowAncestor(this);
    // Null while the panel is not in a window; then only the result is set.
    if (dialog != null) {
      dialog.dispose();
    }
  }
}
