package com.alvero.ui;

import com.alvero.actions.HelpAction;
import com.alvero.util2.Checks;
import com.alvero.util2.UnsupportedOsException;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;

public class HyperlinkListener implements javax.swing.event.HyperlinkListener {

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
return;
}
        String description = e.getDescription();
        if (description == null) {
            Checks.assertionFailed();
        }
        if (description.startsWith("action://")) {
            handleAction(description.substring("action://".length()));
        } else if (description.startsWith("help://")) {
            handleHelp(HelpTopic.parse(description.substring("help://".length())));
        } else if (description.startsWith("http://") || description.startsWith("https://")) {
            handleWeb(description);
        } else {
            // Any other scheme, such as mailto:, throws UnsupportedOsException.
            throw new UnsupportedOsException(description);
        }
    }

    /**
     * Empty here; a subclass overrides it to act on the stripped action name.
     */
    public void handleAction(@NotNull String actionName) {
    }

    public void handleHelp(@NotNull HelpTopic helpTopic) {
        HelpAction.openHelpTopic(helpTopic);
    }

    public void handleWeb(@NotNull String url) {
        WebLauncher.browseUrl(url);
    }

}
