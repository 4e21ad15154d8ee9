/*
 * Tab that, when the context carries a filter, marks the filtered objects on a marker from the
 * database's memory part and shows a ModulePanel for them.
 */
package com.alvero.ae.tabs;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.marker.MemPartMarker;
import com.alvero.ui.Describable;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.ae.comparison.ModulePanel;

import javax.swing.JComponent;

/**
 * Domains tab that shows the modules of classes of the objects selected in the upper table.
 */
public final class DomainsTab extends ViewTab {
    @NotNull
    private final ServiceComponent snapshot;

    @NotNull
    private final Database classTree;

    public DomainsTab(@NotNull ServiceComponent snapshot, @NotNull Database classTree) {
        super("Domains and modules");
        setDescription("Modules of classes of objects selected in the upper table");
        this.snapshot = snapshot;
        this.classTree = classTree;
    }

    @Override
    @Guarded
    public boolean isApplicable(@NotNull ActionContext ctx) {
        // The same key that createView requires, so createView relies on this check having passed.
        return ctx.has(MenuKeys.filter);
    }

    @Override
    @Guarded
    @NotNull
    public JComponent createView(@NotNull ActionContext ctx) {
        Describable filter = ctx.require(MenuKeys.filter);
        // A fresh marker per view; the filter fills it before the panel receives it.
        MemPartMarker marker = classTree.requireMemPart().createMarker();
        filter.applyTo(marker);

        return new ModulePanel(snapshot, classTree, marker);
    }

    @NotNull
    @Override
    public String getEmptyMessage() {
        // Shown by CollapsibleTabPanel whenever isApplicable returns false.
        return "No objects are selected in the upper table";
    }
}
