/*
 * Routes activated hyperlinks by the prefix of their description. Action links go to a hook that
 * does nothing by default, help links to the matching HelpTopic, and http/https links to the
 * browser. Subclasses change the behaviour by overriding the three on…Link methods.
 */
package com.alvero.ui;

import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.support.UnexpectedValueException;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class HyperlinkHandler implements HyperlinkListener {

  @Override
  public void hyperlinkUpdate(HyperlinkEvent e) {
    // ENTERED and EXITED events are ignored; only clicks are handled.
    if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
      return;
    }
    final String link = Checks.notNull(e.getDescription());
    final String actionPrefix = "action://";
    final String helpPrefix = "help://";
    final String httpPrefix = "http://";
    final String httpsPrefix = "https://";
    if (link.startsWith(actionPrefix)) {
      onActionLink(link.substring(actionPrefix.length()));
    } else if (link.startsWith(helpPrefix)) {
      onHelpLink(HelpTopic.forId(link.substring(helpPrefix.length())));
    } else if (link.startsWith(httpPrefix) || link.startsWith(httpsPrefix)) {
      onExternalLink(link);
    } else {
      // Any other prefix, such as mailto: or file:, is rejected with an exception.
      throw new UnexpectedValueException(link);
    }
  }

  public void onActionLink(@NotNull String link) {}

  public void onHelpLink(@NotNull HelpTopic topic) {
    DesktopUtils.openHelp(topic);
  }

  public void onExternalLink(@NotNull String url) {
    DesktopUtils.browseUrl(url);
  }

}
