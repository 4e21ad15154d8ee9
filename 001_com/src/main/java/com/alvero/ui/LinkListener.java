package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.UnexpectedValueException;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class LinkListener implements HyperlinkListener {

  @Override
  public void hyperlinkUpdate(HyperlinkEvent e) {
    HyperlinkEvent.EventType type = e.getEventType();
    // Hover enter and exit events are ignored.
    if (type != HyperlinkEvent.EventType.ACTIVATED) {
      return;
    }
    String description = Preconditions2.requireNonNull(e.getDescription());
    if (description.startsWith("action://")) {
      onAction(description.substring("action://".length()));
    } else if (description.startsWith("help://")) {
      showHelp(HelpText.parse(description.substring("help://".length())));
    } else if (description.startsWith("http://") || description.startsWith("https://")) {
      openUrl(description);
    } else {
      throw new UnexpectedValueException(description);
    }
  }

  /**
   * Forwards to linkActivated, which does nothing unless a subclass overrides it.
   */
  public void onAction(@NotNull String name) {
    if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    linkActivated(name);
  }

  /** onAction under the name some listeners override; does nothing by default. */
  public void linkActivated(@NotNull String name) {
  }

  public void showHelp(@NotNull HelpText topic) {
    if (topic == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    ActionManager.openHelpPage(topic);
  }

  public void openUrl(@NotNull String url) {
    if (url == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    ActionManager.browseUrl(url);
  }
}
