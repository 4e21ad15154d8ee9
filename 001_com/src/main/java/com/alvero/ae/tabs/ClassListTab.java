/*
 * A tab that groups the objects selected in the upper table either by class or by package, as
 * chosen through the factories forClasses and forPackages. createView creates a fresh marker from
 * the database's memory part and lets the context's filter mark the selected objects into it. It
 * then hands that marker to a ClassGrouping whose entries are gathered by populate and whose
 * package mode mirrors packageMode. populate has an empty body here, and because the class is not
 * final and populate is public, a subclass can override it.
 */
package com.alvero.ae.tabs;

import com.alvero.ae.ae.comparison.ClassGrouping;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.allocation.CachedTypeRef;
import com.alvero.annotations.PersistentCompute;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;
import com.alvero.ui.Describable;

import java.util.HashSet;

import javax.swing.JComponent;

public class ClassListTab extends ViewTab {
    @NotNull private final ServiceComponent snapshot;
    @NotNull private final Database context;
    private final boolean packageMode;

    protected ClassListTab(@NotNull ServiceComponent snapshot, @NotNull Database context, boolean packageMode) {
        // The tab title follows the mode: "Packages" when packageMode is true, otherwise
        // "Classes".
        super(packageMode ? "Packages" : "Classes");
        setDescription("Class list for objects selected in the upper table");
        this.snapshot = snapshot;
        this.context = context;
        this.packageMode = packageMode;
    }

    @NotNull
    public static ClassListTab forClasses(@NotNull ServiceComponent snapshot, @NotNull Database context) {
        return new ClassListTab(snapshot, context, false);
    }

    @Nullable2
    public static ClassListTab forPackages(@NotNull ServiceComponent snapshot, @NotNull Database context) {
        return new ClassListTab(snapshot, context, true);
    }

    @Override
    @PersistentCompute
    public boolean isApplicable(@NotNull ActionContext ctx) {
        Preconditions2.assertOnEventThread();
        // The view needs the filter key, because createView calls require on it.
        return ctx.has(MenuKeys.filter);
    }

    @Override
    @PersistentCompute
    @NotNull
    public JComponent createView(@NotNull ActionContext ctx) {
        Preconditions2.assertOnEventThread();
        Describable filter = ctx.require(MenuKeys.filter);
        // A new marker is made on every call, so views never share their selection state.
        MemPartMarker handler = context.requireMemPart().newMarker();
        filter.applyTo(handler);
        return new ClassGrouping(snapshot, context, handler, packageMode) {
            @Override
            public void collectEntries(HashSet<CachedTypeRef> entries) {
                // Entry collection goes back to the outer tab, passing the same marker that was
                // filled by the filter and the grouping itself.
                ClassListTab.this.populate(handler, entries, this);
            }

            @Override
            protected boolean isPackageList() {
                return ClassListTab.this.packageMode;
            }
        };
    }

    public void populate(MemPartMarker handler, HashSet<CachedTypeRef> entries, ClassGrouping grouping) {
    }

    @Override
    @NotNull
    public String getEmptyMessage() {
        return "No objects are selected in the upper table";
    }
}
