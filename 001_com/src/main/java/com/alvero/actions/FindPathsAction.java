/*
 * Base for path-search actions: perform fills a PathSearchSettings with a start filter and an end
 * filter, then opens a PathsView tab titled "start -> end". When createSelector returns a dialog,
 * both ends come from it through load and apply. When it returns null, the start is GcRootsSource
 * and the end is the selected object or selection set, after canFindPaths has checked a
 * multi-object selection. SetSource, IndexedObjectSource and GcRootsSource are the Filter
 * endpoints used here.
 */
package com.alvero.actions;

import com.alvero.injection.ServiceComponent;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.allocation.GcRootType;
import com.alvero.allocation.Heap;
import com.alvero.filter.Filter;
import com.alvero.filter.TypeFilter;
import com.alvero.ui.ActionSupport;
import com.alvero.ui.PopupContent;
import com.alvero.ui.SelectionSource;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionHelpers;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.heap.paths.PathsView;
import com.alvero.ui.search.PathSearchDialog;
import com.alvero.ui.search.PathSearchSettings;
import com.alvero.ui.view.ViewContext;
import com.alvero.support.Dialogs;

import javax.swing.JComponent;

/**
 * Subclasses supply only the title, the settings key and createSelector; perform is final.
 */
public abstract class FindPathsAction extends AppAction {
    @NotNull
    protected final ServiceComponent context;

    @NotNull
    private final String title;
    /**
     * Passed to settings.setKey before the dialog loads and to resetKey after it applies.
     */
    @NotNull
    private final String key;

    protected FindPathsAction(@NotNull ServiceComponent context, @NotNull String title, @NotNull String key) {
        this.context = context;
        this.title = title;
        this.key = key;
    }

    /**
     * Returning null selects the dialog-free branch of perform, which searches from GC roots to
     * the current selection.
     */
    protected abstract PathSearchDialog createSelector();

    @Override
    public final void perform(@NotNull ActionContext actionContext) {
        ViewContext view = actionContext.get(MenuKeys.SNAPSHOT_VIEW);

        Heap heap = ActionHelpers.getHeap(actionContext);
        PathSearchDialog dialog = createSelector();
        PathSearchSettings settings = new PathSearchSettings(context.getRegistry(), context.getPredefinedSets());
        if (dialog != null) {
            settings.setKey(key);
            dialog.load(settings);
            dialog.showDialog(title);
            // Any result other than RESULT_OK, such as a cancel, leaves without opening a tab.
            if (PopupContent.RESULT_OK != dialog.getResult()) {
                return;
            }
            dialog.apply(settings);

            settings.resetKey(key);
            Preconditions2.requireNonNull(settings.toSource);
            Preconditions2.requireNonNull(settings.fromSource);
        } else {
            // An id of 0 is treated as "no single object", and the code falls back to the
            // selection set.
            int objectId = ActionHelpers.getSelectedObjectId(actionContext);
            Filter toSource = objectId != 0 ? new IndexedObjectSource(objectId, heap) : null;
            if (toSource == null) {
                SelectionSource source = actionContext.get(MenuKeys.OBJECT_SET);
                // The set is copied into a temporary marker only to count and check it; the
                // finally block closes the marker on every exit, the early return included.
                MemPartMarker marker = heap.newMarker();
                try {
                    source.fill(marker);
                    // A set of exactly one object skips the check; for any other size canFindPaths
                    // may stop the search.
                    if (marker.getCardinality() != 1 && !canFindPaths(heap, marker)) {
                        return;
                    } else {
                        // The filter wraps the source and not the marker, because the marker is
                        // closed here and SetSource refills a new one in evaluate.
                        toSource = new SetSource(source);
                    }
                } finally {
                    marker.close();
                }
            }
            settings.fromSource = new GcRootsSource();
            settings.toSource = toSource;
        }


        // The two trailing arguments are passed as null in both branches.
        JComponent pathsView = new PathsView(context,
                heap, settings.fromSource, settings.toSource, null, null).create();
        ActionDispatcher.register(pathsView, getClass());
        ActionSupport.recordAction(actionContext);
        // The title joins the two filter names, so a GC-roots search to a set described as S is
        // titled "GC Roots -> S".
        view.getTabs().addTab(settings.fromSource.getName() + " -> " + settings.toSource.getName(), pathsView);
    }

    /**
     * Returns true for an empty marker, or as soon as any object's countReferrers(index, true) is
     * 0. If no object gives 0, it shows a message and returns false.
     */
    private static boolean canFindPaths(Heap heap, MemPartMarker marker) {
        if (marker.isEmpty()) return true;

        BitIterator iterator = marker.iterator();
        while (iterator.advance()) {
            if (heap.countReferrers(iterator.current(), true) == 0) {
                return true;
            }
        }

        Dialogs.showInformationMessage(
                "Paths from GC roots to selected objects cannot be found\nbecause all selected objects themselves are GC roots");
        return false;
    }

    /**
     * Each evaluate call fills a new marker from the wrapped source, and the name is the source's
     * description.
     */
    private static final class SetSource extends Filter {
        private final SelectionSource set;

        public SetSource(SelectionSource set) {
            this.set = set;
        }

        @Override
        public MemPartMarker evaluate(Heap heap) {
            MemPartMarker marker = heap.newMarker();
            set.fill(marker);
            return marker;
        }

        @Override
        @NotNull
        public String getName() {
            return set.getDescription();
        }
    }

    /**
     * A single-object endpoint; its name is looked up once through heap.getClassById(objectIndex)
     * when it is constructed.
     */
    public static final class IndexedObjectSource extends Filter {
        private final int objectIndex;
        private final String myName;

        public IndexedObjectSource(int objectIndex, @NotNull Heap heap) {
            this.objectIndex = objectIndex;
            myName = heap.getClassById(objectIndex).getName();
        }

        @Override
        public MemPartMarker evaluate(Heap heap) {
            MemPartMarker marker = heap.newMarker();
            marker.mark(objectIndex);
            return marker;
        }

        @Override
        @NotNull
        public String getName() {
            return myName;
        }
    }

    /**
     * A TypeFilter over GcRootType.ALL_GC_ROOTS with the fixed name "GC Roots", used as the
     * default start.
     */
    public static final class GcRootsSource extends TypeFilter {
        public GcRootsSource() {
            super(GcRootType.ALL_GC_ROOTS);
        }

        @Override
        @NotNull
        public String getName() {
            return "GC Roots";
        }
    }
}
