/*
 * A tab that lists class loaders for the objects selected in the upper table. It applies only when
 * the context carries a filter. createView then marks the filtered objects into a new marker from
 * the database's memory part and gives that marker to a ClassLoaderPanel.
 */
package com.alvero.ae.tabs;

import com.alvero.ae.ae.comparison.ClassLoaderPanel;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.annotations.PersistentCompute;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.marker.MemPartMarker;
import com.alvero.ui.Describable;

import javax.swing.JComponent;

public final class ClassLoadersTab extends ViewTab {
    @NotNull private final ServiceComponent snapshot;
    @NotNull private final Database context;

    public ClassLoadersTab(@NotNull ServiceComponent snapshot, @NotNull Database context) {
        super("Class loaders");
        setDescription("Class loaders of classes of objects selected in the upper table");
        this.snapshot = snapshot;
        this.context = context;
    }

    @Nullable2
    public static ClassLoadersTab of(@NotNull ServiceComponent snapshot, @NotNull Database context) {
        return new ClassLoadersTab(snapshot, context);
    }

    @Override
    @PersistentCompute
    public boolean isApplicable(@NotNull ActionContext ctx) {
        Preconditions2.assertOnEventThread();
        return ctx.has(MenuKeys.filter);
    }

    @Override
    @PersistentCompute
    @NotNull
    public JComponent createView(@NotNull ActionContext ctx) {
        Preconditions2.assertOnEventThread();
        Describable filter = ctx.require(MenuKeys.filter);
        // A fresh marker is created for each view and then filled by the context filter.
        MemPartMarker handler = context.requireMemPart().newMarker();
        filter.applyTo(handler);
        return new ClassLoaderPanel(snapshot, context, handler);
    }

    @Override
    @NotNull
    public String getEmptyMessage() {
        return "No objects are selected in the upper table";
    }
}
