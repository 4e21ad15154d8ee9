/*
 * Tab that, when ContextQueries reports a non-zero frame count for the context, shows the
 * component of a ReferencePathsPanel titled Incoming references.
 */
package com.alvero.ae.tabs;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.allocation.Heap;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.context.ContextQueries;
import com.alvero.ae.treetable.Palette;
import com.alvero.roots.view.ReferencePathsPanel;

import javax.swing.JComponent;

/**
 * Incoming references tab that shows incoming references for a single selected object.
 */
public final class IncomingReferencesTab extends ViewTab {
    @NotNull
    private final ServiceComponent snapshot;

    @NotNull
    private final Heap references;

    public IncomingReferencesTab(@NotNull ServiceComponent snapshot, @NotNull Heap references) {
        super("Incoming references");
        setDescription("Incoming references to an object selected in the upper table");
        this.snapshot = snapshot;
        this.references = references;
    }

    @NotNull
    @Override
    public String getEmptyMessage() {
        return "Select an object in the upper table";
    }

    @Override
    @Guarded
    public boolean isApplicable(@NotNull ActionContext ctx) {
        // Zero makes the tab inapplicable, and the empty message then asks the user to select an
        // object.
        return ContextQueries.getFrameCount(ctx) != 0;
    }

    @Override
    @Guarded
    @NotNull
    public JComponent createView(@NotNull ActionContext ctx) {
        // A one-element array holding the count that isApplicable already required to be non-zero.
        int[] frameNodes = new int[] { ContextQueries.getFrameCount(ctx) };
        // Only the panel's component is kept; the last argument is an empty string.
        JComponent incomingReferencesView = new ReferencePathsPanel(snapshot, references, frameNodes, new Palette("Incoming references"), "").getComponent();
        return incomingReferencesView;
    }
}
