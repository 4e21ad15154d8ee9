/*
 * Supplies a view of reference paths from GC roots to one chosen object, built with
 * ReferencePathsExplorer. It falls back to a MergedPathsPanel when the object table selection is
 * not exactly one object. The two-argument constructor supplies a default title and description.
 * getAction offers a Calculate paths action aimed at the explorer's paths category.
 * createComponent resolves a single object id from the context in a fixed order before building
 * the explorer.
 */
package com.alvero.ak.overview;

import com.alvero.actions.PathsSearchAction;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.icon.ImageSet;
import com.alvero.ak.aa.grouping.MergedPathsPanel;
import com.alvero.ui.ObjectTable;
import com.alvero.ak.dominators.ReferencePathsExplorer;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.Selections;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.graph.alloc.ClassLoaderEntry;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.di.AppComponent2;
import com.alvero.util2.Checks;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class GcRootPathsView extends ViewProvider {
    @NotNull
    private final AppComponent2 snapshot;
    @NotNull
    private final HeapSnapshot objectSet;
    private final String description;

    public GcRootPathsView(@NotNull AppComponent2 snapshot, @NotNull final HeapSnapshot objectSet) {
        this(snapshot, objectSet, "Paths from GC Roots", "Paths from GC Roots to objects selected in the upper table");
    }

    public GcRootPathsView(@NotNull AppComponent2 snapshot, @NotNull final HeapSnapshot objectSet,
                           @NotNull final String title, @NotNull final String description) {
        super(title);
        this.snapshot = snapshot;
        this.objectSet = objectSet;
        this.description = description;
    }

    @Override
    @NotNull
    public String getEmptyMessage() {
        return "No objects are selected in the upper table";
    }


    @Override
    @NotNull
    public String getDescription() {
        final String description = this.description;
        if (description == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return description;
    }


    @Override
    public ComputedAction getAction() {
        return new ComputedAction() {
            @Override
            @NotNull
            public ActionInfo getTarget() {
                ActionInfo pathsCategory = ReferencePathsExplorer.pathsCategory;
                if (pathsCategory == null) {
                    throw new IllegalStateException("Method must not return null");
                }

                return pathsCategory;
            }


            @Override
            @NotNull
            public String getLabel() {
                return "Calculate paths";
            }


            @Override
            @NotNull
            public Icon loadIcon() {
                ImageSet imageSet = GcRootPathsView.this.snapshot.getThreadPool().imageSet;
                if (imageSet == null) {
                    throw new IllegalStateException("Method must not return null");
                }

                return imageSet;
            }
        };
    }

    @Override
    public boolean isApplicable(@NotNull ActionContext ctx) {
        // Either a class loader entry or an object selection is enough; createComponent consults
        // them in that order.
        return ctx.has(PropertyKeys.CLASS_LOADER) || Selections.hasObjects(ctx);
    }

    @NotNull
    @Override
    public JComponent createComponent(@NotNull ActionContext ctx) {
        // Zero means no object id has been resolved yet, and each later step runs only while it is
        // still zero.
        int clsId = 0;
        final ClassLoaderEntry cls = ctx.get(PropertyKeys.CLASS_LOADER);
        if (cls != null) {
            clsId = cls.getObjectId();
            // A class loader entry with object id 0 is treated as the system class loader, and a
            // message panel replaces the paths view.
            if (clsId == 0) {
                final JPanel panel = SwingUtils.createPanel("Paths to the system class loader cannot be shown");
                if (panel != null) {
                    return panel;
                }
                throw new IllegalStateException("Method must not return null");
            }
        }

        if (clsId == 0) {
            final ObjectTable table = ctx.get(PropertyKeys.OBJECTS);   // objects table action key
            if (table != null) {
                final HeapMarker marked = objectSet.newMarkSet();
                table.markSelected(marked);
                // Any count other than one, including zero, goes to the merged panel. For example,
                // selecting three rows gives size 3 and a merged view, while a single row falls
                // through and supplies that object's id.
                if (marked.size() != 1) {
                    return new MergedPathsPanel(snapshot, objectSet, marked);
                }
                final BitMarkerIterator iterator = marked.iterator();
                // With size exactly one the iterator must yield an element; Checks.fail covers the
                // case where it does not.
                if (!iterator.next()) {
                    Checks.fail();
                }
                clsId = iterator.current();
            }
        }

        if (clsId == 0) {
            // Last resort when neither a class loader nor an object table supplied an id.
            clsId = Selections.getObjectId(ctx);
        }
        // Paths are searched from the GC roots source to the single node resolved above.
        JComponent component = new ReferencePathsExplorer(snapshot, objectSet, new PathsSearchAction.GcRootsSource(),
                new PathsSearchAction.NodeSource(clsId, objectSet), null, null).getComponent();
        if (component != null) {
            return component;
        }

        throw new IllegalStateException("Method must not return null");
    }
}
