package com.alvero.ui;

import com.alvero.annotations.NotNull;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A notice shown in place inside a view: its body and, until a caller clears it, a cross button
 * that closes it. Closing only hides the notice.
 */
public class NoticeDialog<T extends JComponent> extends JPanel {
  public NoticeDialog() {
    super(new BorderLayout());
    // The close button sits at EAST from the start, and the body later fills CENTER beside it.
    add(CollapsibleHeader.createCloseButton(this::close), BorderLayout.EAST);
  }

  public void setBody(@NotNull T body) {
    add(body, BorderLayout.CENTER);
    // Needed because the panel may already be showing when the body arrives.
    revalidate();
  }

  public void close() {
    // The notice stays in its parent and shows again with setVisible(true).
    setVisible(false);
  }
}
