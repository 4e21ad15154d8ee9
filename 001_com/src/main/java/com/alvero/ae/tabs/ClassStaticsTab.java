/*
 * A tab that explores the static fields of the classes of the selected objects. createView applies
 * the context filter to a temporary marker from the heap and maps each marked object to its class
 * id in a second marker. It then opens an OutgoingRefsExplorer over that class marker.
 */
package com.alvero.ae.tabs;

import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.allocation.Heap;
import com.alvero.annotations.PersistentCompute;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.roots.view.OutgoingRefsExplorer;
import com.alvero.ui.Describable;

import javax.swing.JComponent;

public final class ClassStaticsTab extends ViewTab {
    @NotNull private final ServiceComponent snapshot;
    @NotNull private final Heap statics;

    private ClassStaticsTab(@NotNull ServiceComponent snapshot, @NotNull Heap statics) {
        super("Class statics");
        setDescription("Static fields of class selected in the upper table");
        this.snapshot = snapshot;
        this.statics = statics;
    }

    @Nullable2
    public static ClassStaticsTab of(@NotNull ServiceComponent snapshot, @NotNull Heap statics) {
        return new ClassStaticsTab(snapshot, statics);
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
        // The object marker is only needed for the conversion, so try-with-resources closes it.
        // The class marker stays open because the explorer keeps using it.
        try (MemPartMarker classes = statics.newMarker()) {
            filter.applyTo(classes);
            MemPartMarker handler = statics.newMarker();
            for (BitIterator iter = classes.iterator(); iter.advance();) {
                // Each selected object contributes its class id, so two objects of the same class
                // mark the same id.
                handler.mark(statics.getClassId(iter.current()));
            }
            return new OutgoingRefsExplorer(snapshot, statics, handler).getComponent();
        }
    }

    @Override
    @NotNull
    public String getEmptyMessage() {
        return "No objects are selected in the upper table";
    }
}
