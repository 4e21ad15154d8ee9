package com.alvero.ui;

import com.alvero.annotations.NotNull;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Body of the internal error dialog: a short note and the error's stack trace, which the user can
 * select and copy to report it.
 */
public final class InternalErrorPanel extends OkOnlyDialog {
  public InternalErrorPanel(@NotNull Throwable error) {
    StringWriter trace = new StringWriter();
    error.printStackTrace(new PrintWriter(trace));

    JTextArea area = SwingUtils2.newSizedTextArea(0, 0);
    area.setText(trace.toString());
    area.setEditable(false);
    area.setCaretPosition(0);

    JScrollPane scrollPane = new JScrollPane(area);
    scrollPane.setPreferredSize(new Dimension(DpiScale.scaleToCellWidth(60.0), DpiScale.scaleToCellWidth(25.0)));

    add(new JLabel("An internal error has occurred. Details:"), BorderLayout.NORTH);
    add(scrollPane, BorderLayout.CENTER);
    setFocusComponent(area);
  }
}
