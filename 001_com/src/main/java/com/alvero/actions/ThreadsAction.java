/*
 * Opens a Threads tab for the current view's snapshot, and exposes the tab's builder as a static
 * method for reuse. An HPROF snapshot that has a memory part gets a ThreadsPanel; every other
 * snapshot gets a TimelinePanel. The action is enabled whenever the context has a view.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.threaddump.ThreadsPanel;
import com.alvero.ae.timeline.TimelinePanel;
import com.alvero.ae.welcome.TabBuilder;
import com.alvero.ui.view.ViewContext;

import javax.swing.JComponent;

public final class ThreadsAction extends AppAction {
    @NotNull
    private final ServiceComponent snapshot;

    public ThreadsAction(@NotNull ServiceComponent snapshot) {
        this.snapshot = snapshot;
        setName("Threads{T}");
        setSmallIcon(this.snapshot.getIcons().threadsIcon);
    }

    @Override
    public void prepare(@NotNull ActionContext ctx) {
        setEnabled(ctx.has(MenuKeys.VIEW));
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
        final ViewContext view = ctx.require(MenuKeys.VIEW);
        createThreadsTab(snapshot, view.getDatabase()).showIn(view.getTabs());
    }

    @NotNull
    public static TabBuilder<JComponent> createThreadsTab(@NotNull ServiceComponent snapshot,
                                                          @NotNull Database database) {
        return TabBuilder.builder()
                .titled("Threads")
                .withIcon(snapshot.getIcons().threadsIcon)
                .withContent(
                        () -> {
                            // Both conditions are needed. An HPROF database without a memory part
                            // falls through to TimelinePanel, as does every non-HPROF snapshot.
                            // The check sits inside the content lambda, so it sees the database as
                            // it is when the builder calls it.
                            if (database.isHprof() && database.hasMemPart())
                                return ThreadsPanel.create(snapshot, database);
                            else
                                return TimelinePanel.create(snapshot, database);
                        }
                );
    }
}
