/*
 * Opens a Summary tab for the snapshot in the current view. The static createSummaryTab builds the
 * same tab from just a ServiceComponent and a Database, so other callers can reuse it. The action
 * is enabled whenever the context has a view.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.Database;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.summary.SummaryPanel;
import com.alvero.ae.welcome.TabBuilder;
import com.alvero.ui.view.ViewContext;

public final class SummaryAction extends AppAction {
    @NotNull
    private final ServiceComponent snapshot;

    public SummaryAction(@NotNull ServiceComponent snapshot) {
        this.snapshot = snapshot;
        setName("Summary{S}");
        // The same summaryIcon is used for the menu item and for the tab built below.
        setSmallIcon(snapshot.getIcons().summaryIcon);
    }

    @Override
    public void prepare(@NotNull ActionContext ctx) {
        setEnabled(ctx.has(MenuKeys.VIEW));
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
        final ViewContext view = ctx.require(MenuKeys.VIEW);
        createSummaryTab(snapshot, view.getDatabase()).showIn(view.getTabs());
    }

    @NotNull
    public static TabBuilder<SummaryPanel> createSummaryTab(@NotNull ServiceComponent snapshot,
                                                            @NotNull Database database) {
        // The content is a lambda, so no SummaryPanel exists until the builder invokes it. The
        // panel comes from the factory given to ObservableUtils.createFromSource, which supplies
        // the observable argument alongside the database.
        return TabBuilder.builder()
                .titled("Summary")
                .withIcon(snapshot.getIcons().summaryIcon)
                .withContent(
                        () -> {
                            return ObservableUtils.createFromSource(database, observable -> new SummaryPanel(snapshot, database, observable));
                        }
                );
    }
}
