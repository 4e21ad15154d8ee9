/*
 * Opens help pages in the browser: the action, bound to F1, opens the index topic, and the static
 * createHelpButton overloads build buttons that open a given HelpTopic or HelpText when clicked.
 * The three-argument overloads choose a default description and delegate to the four-argument
 * ones. HelpTopic buttons go through openHelpTopic and its escaped URL, while HelpText buttons go
 * through ActionManager.openHelp.
 */
package com.alvero.actions;

import com.alvero.annotations.Nullable;
import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.ActionButton;
import com.alvero.ui.ActionResources;
import com.alvero.ui.ActionManager;
import com.alvero.ui.ActionKind;
import com.alvero.ui.HelpText;
import com.alvero.ui.HelpTopic;

import javax.swing.Icon;

public final class HelpAction extends AppAction {

    /** The connection wizard's help page (remote profiling; its "methods" anchor lists the discovery methods). */
    @NotNull
    public static final HelpText CONNECTION_WIZARD = ActionResources.remoteProfiling;

    public HelpAction() {
        super();
        setName("Acme Java Profiler Help{p}");
        setAcceleratorFromText("F1");
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        openHelpTopic(ActionKind.INDEX);
    }

    @NotNull
    public static ActionButton createHelpButton(@NotNull HelpTopic topic, @Nullable Icon icon, @NotNull String text) {
        // The description depends on whether the topic equals ActionKind.INDEX, the same topic the
        // F1 action opens.
        ActionButton button = createHelpButton(topic, icon, text, topic.equals(ActionKind.INDEX) ? "Open Help index in browser" : "Open Help topic in browser");
        return button;
    }

    @NotNull
    public static ActionButton createHelpButton(@NotNull HelpTopic topic, @Nullable Icon icon, @NotNull String text, @NotNull String description) {
        // The click handler captures topic, so each button keeps opening the topic it was built
        // with.
        return new ActionButton(text, icon, description, (event) -> {
            openHelpTopic(topic);
        });
    }

    @NotNull
    public static ActionButton createHelpButton(@NotNull HelpText topic, @Nullable Icon icon, @NotNull String text) {
        // Here the index is recognised by the page name "index" rather than by comparing topics.
        return createHelpButton(topic, icon, text, topic.getPage().equals("index") ? "Open Help index in browser" : "Open Help topic in browser");
    }

    @NotNull
    public static ActionButton createHelpButton(@NotNull HelpText topic, @Nullable Icon icon, @NotNull String text, @NotNull String description) {
        return new ActionButton(text, icon, description, (event) -> {
            ActionManager.openHelp(topic);
        });
    }

    /** Opens the topic's page of the product site in the browser. */
    public static void openHelpTopic(@NotNull HelpTopic topic) {
        ActionManager.browseEscapedUrl(topic.getHelpUrl());
    }
}
