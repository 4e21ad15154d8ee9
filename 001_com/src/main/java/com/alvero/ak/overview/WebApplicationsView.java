/*
 * Sorts the objects selected in the upper table by web application through a WebApplicationsPanel
 * built over a mark set of those objects, and exposes the panel's ACTIONS as its items.
 * Applicability and the empty message both depend on whether the memory part reports a web
 * application.
 */
package com.alvero.ak.overview;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ui.SelectionPart;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ui.heap.grouping.WebApplicationsPanel;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WebApplicationsView extends ViewProvider {
    @NotNull
    private final AppComponent2 project;
    @NotNull
    private final Database snapshot;

    /**
     * Private, so instances come only from create.
     */
    private WebApplicationsView(@NotNull AppComponent2 project, @NotNull Database snapshot) {
        super("Web Applications");

        this.project = project;
        this.snapshot = snapshot;
        setItems(WebApplicationsPanel.ACTIONS);
    }

    @Nullable
    public static WebApplicationsView create(@NotNull AppComponent2 project, @NotNull Database snapshot) {
        return new WebApplicationsView(project, snapshot);
    }

    @Override
    public boolean isApplicable(@NotNull ActionContext ca) {
        // Both conditions are needed: without web applications the view never applies, whatever is
        // selected.
        return snapshot.requireMemPart().hasWebApp() && ca.contains(PropertyKeys.OBJECTS);
    }

    @Override
    @NotNull
    public JComponent createComponent(@NotNull ActionContext ca) {
        SelectionPart part = ca.getSelectionPart(PropertyKeys.OBJECTS);
        HeapMarker filter = snapshot.requireMemPart().newMarkSet();
        part.markInto(filter);
        return new WebApplicationsPanel(project, snapshot, filter);
    }

    @Override
    @NotNull
    public String getEmptyMessage() {
        // The message tells a missing selection apart from a snapshot with no web application.
        return snapshot.requireMemPart().hasWebApp() ? "No objects are selected in the upper table" : "No web application found";
    }

    @Override
    @NotNull
    public String getDescription() {
        return "Objects distributed by web application, if applicable";
    }
}
