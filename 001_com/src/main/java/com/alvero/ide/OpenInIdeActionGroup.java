/*
 * Menu group rebuilt on each refresh: it always holds the primary open-in-IDE action and adds the
 * alternate action only when exactly two targets resolve.
 */
package com.alvero.ide;

import com.alvero.di.AppComponent2;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

public class OpenInIdeActionGroup extends ActionGroup {
    @NotNull
    private final AppComponent2 session;

    public OpenInIdeActionGroup(@NotNull AppComponent2 session) {
        this.session = session;
    }

    @Override
    public final void beforeAction(@NotNull ActionContext context) {
        // Cleared first so repeated refreshes do not pile up entries.
        clear();
        add(new OpenInIdeAction(session));
        if (OpenInIdeAction.resolveTargets(session, context).size() == 2)
            add(new AlternateOpenInIdeAction(session));
    }
}
