/*
 * Tab that shows a GenerationsPanel for the objects selected by the context filter, marked on a
 * fresh heap marker. It is withheld for vanilla HPROF and Portable Heap Dump snapshots.
 * getEmptyMessage checks the same profile flags in the same order, so the empty view explains
 * which case applies.
 */
package com.alvero.ae.tabs;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.ProfileData;
import com.alvero.allocation.Heap;
import com.alvero.marker.MemPartMarker;
import com.alvero.ui.Describable;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.ae.comparison.GenerationsPanel;

import javax.swing.JComponent;

/**
 * Generations tab.
 */
public final class GenerationsTab extends ViewTab {
    @NotNull
    private final ServiceComponent snapshot;

    @NotNull
    private final Heap heap;

    /**
     * Instances are made only through create.
     */
    private GenerationsTab(@NotNull ServiceComponent snapshot, @NotNull Heap heap) {
        super("Generations");
        setDescription("Generations for objects selected in the upper table");
        this.snapshot = snapshot;
        this.heap = heap;
    }

    @Nullable
    public static GenerationsTab create(@NotNull ServiceComponent snapshot, @NotNull Heap heap) {
        return new GenerationsTab(snapshot, heap);
    }

    @Override
    @Guarded
    public boolean isApplicable(@NotNull ActionContext ctx) {
        ProfileData info = heap.getProfileData();
        // Example: a PHD snapshot with a selection fails on isPhd, and getEmptyMessage then
        // returns the Portable Heap Dumps text rather than the no-selection one.
        return !info.isHprofVanilla() && !info.isPhd() && ctx.has(MenuKeys.filter);
    }

    @Override
    @Guarded
    @NotNull
    public JComponent createView(@NotNull ActionContext ctx) {
        Describable filter = ctx.require(MenuKeys.filter);
        // Unlike DomainsTab, the marker comes straight from the heap; the filter fills it before
        // the panel gets it.
        MemPartMarker marker = heap.createMarker();
        filter.applyTo(marker);

        return new GenerationsPanel(snapshot, heap, marker);
    }

    @NotNull
    @Override
    public String getEmptyMessage() {
        ProfileData profileData = heap.getProfileData();
        if (profileData.isHprofVanilla()) {
            return "HPROF snapshots do not contain information about object generations";
        }
        else if (profileData.isPhd()) {
            return "Portable Heap Dumps do not contain information about object generations";
        }
        else {
            return "No objects are selected in the upper table";
        }
    }
}
