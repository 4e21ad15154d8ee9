/*
 * Tab that shows merged paths to the objects chosen by the context filter. Because
 * createActionInfo always returns an ActionInfo, CollapsibleTabPanel first shows a Calculate paths
 * button and calls createView only when it is pressed. createView marks the filtered objects on a
 * fresh heap marker and falls back to a message panel when nothing gets marked.
 */
package com.alvero.ae.tabs;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.allocation.Heap;
import com.alvero.marker.MemPartMarker;
import com.alvero.ui.Describable;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.ai.svgicons.HiDpiIcon;
import com.alvero.ae.ae.comparison.MergedPathsPanel;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Merged paths tab that shows merged paths to the objects selected in the upper table.
 */
public final class MergedPathsTab extends ViewTab {
    @NotNull
    private final ServiceComponent snapshot;

    @NotNull
    private final Heap heap;

    public MergedPathsTab(@NotNull ServiceComponent snapshot, @NotNull Heap heap) {
        super("Merged paths");
        setDescription("Merged paths to objects selected in the upper table");
        this.snapshot = snapshot;
        this.heap = heap;

        // These items are what CollapsibleTabPanel puts on its panel through
        // ActionContexts.setItems.
        setItems(List.of(MergedPathsPanel.mergedPathsTitle));
    }

    @NotNull
    @Override
    public String getEmptyMessage() {
        return "No objects are selected in the upper table";
    }

    @Override
    public ActionInfo createActionInfo(@NotNull ActionContext ctx) {
        return new ActionInfo() {
            @NotNull
            @Override
            public String getLabel() {
                return "Calculate paths";
            }

            @NotNull
            @Override
            public Icon getIcon() {
                // The icon comes from the snapshot's icon set, looked up on each call.
                HiDpiIcon pathsIcon = snapshot.getIcons().pathsIcon;
                return pathsIcon;
            }
        };
    }

    @Override
    @Guarded
    public boolean isApplicable(@NotNull ActionContext ctx) {
        return ctx.has(MenuKeys.filter);
    }

    @Override
    @Guarded
    @NotNull
    public JComponent createView(@NotNull ActionContext ctx) {
        Describable selection = ctx.require(MenuKeys.filter);
        MemPartMarker marker = heap.createMarker();
        selection.applyTo(marker);

        // The filter can be present yet mark nothing; in that case the empty message is shown
        // inside the view instead of a MergedPathsPanel.
        if (marker.isEmpty()) {
            return SwingUtils2.createMessagePanel(getEmptyMessage());
        }
        else {
            return new MergedPathsPanel(snapshot, heap, marker);
        }
    }
}
