/*
 * A tab that shows the class hierarchy of a single class, through a ClassDominatorsView. The class
 * index comes from the context's sample set when present, and otherwise from
 * ContextQueries.getFrameCount. A zero index means the class is resolved from the filtered object
 * selection instead. That selection must map to exactly one class; otherwise a message panel is
 * shown in place of the hierarchy.
 */
package com.alvero.ae.tabs;

import com.alvero.ui.context.ActionContext;
import com.alvero.ae.context.ContextQueries;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.treetable.Palette;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapClass;
import com.alvero.annotations.PersistentCompute;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.MemPartMarker;
import com.alvero.roots.view.ClassDominatorsView;
import com.alvero.ui.Describable;
import com.alvero.ui.SwingUtils2;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class HierarchyTab extends ViewTab {
    @NotNull protected final ServiceComponent snapshot;
    @NotNull private final Heap classSet;
    @NotNull private final MemPartMarker selection;

    public HierarchyTab(@NotNull ServiceComponent snapshot, @NotNull Heap classSet, @NotNull MemPartMarker selection) {
        super("Class hierarchy");
        setDescription("Class hierarchy for class selected in the upper table");
        this.snapshot = snapshot;
        this.classSet = classSet;
        this.selection = selection;
    }

    @Override
    @PersistentCompute
    public boolean isApplicable(@NotNull ActionContext ctx) {
        Preconditions2.assertOnEventThread();
        // Applies when the context has a sample set or ContextQueries reports data. The zero-index
        // branch in createView additionally requires the filter key.
        return ctx.has(MenuKeys.sampleSet) || ContextQueries.hasData(ctx);
    }

    @PersistentCompute
    @Override
    @NotNull
    public JComponent createView(@NotNull ActionContext ctx) {
        Preconditions2.assertOnEventThread();
        HeapClass classInfo = ctx.get(MenuKeys.sampleSet);
        // A null sample set falls back to the frame count from the context.
        int clazz = classInfo != null ? classInfo.getClassIndex() : ContextQueries.getFrameCount(ctx);
        // Zero is treated as "no class given": the objects are marked through the filter and
        // collapsed to their class ids.
        if (clazz == 0) {
            Describable filter = ctx.require(MenuKeys.filter);
            MemPartMarker handler = classSet.newMarker();
            filter.applyTo(handler);
            MemPartMarker classes = classSet.classIdsOf(handler);
            // Cardinality must be exactly 1. For example, a selection spanning two classes, or one
            // that maps to no class, gets the message panel.
            if (classes.getCardinality() != 1) {
                JPanel cachedFutureRoots = SwingUtils2.createMessagePanel("Several classes selected. To see hierarchy, select single class instead.");
                return cachedFutureRoots;
            }
            clazz = classes.getOnlyElement();
        }
        else {
            // A nonzero index is translated through the root's nodeFor before it is used as the
            // class.
            clazz = ContextQueries.requireRoot(ctx).nodeFor(clazz);
        }
        // The stored selection marker, not the filtered handler, is what the dominators view
        // receives.
        JComponent classHierarchy = new ClassDominatorsView(snapshot, classSet, clazz, selection, new Palette("Class hierarchy"), null, "").getComponent();
        return classHierarchy;
    }

    @NotNull
    @Override
    public String getEmptyMessage() {
        return "No objects are selected in the upper table";
    }
}
